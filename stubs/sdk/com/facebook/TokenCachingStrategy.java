// Stand-in for the Facebook SDK 3.x (com.facebook.TokenCachingStrategy), which is not served: the type of
// Session.restoreSession's token cache argument (the app passes null).
package com.facebook;

public abstract class TokenCachingStrategy {
}
