// Stand-in for the Kakao SDK (com.kakao.auth.KakaoAdapter), which is not served: the app's configuration
// handed to KakaoSDK.init.
package com.kakao.auth;

public abstract class KakaoAdapter {

	public abstract ISessionConfig getSessionConfig();

	public abstract IApplicationConfig getApplicationConfig();
}
