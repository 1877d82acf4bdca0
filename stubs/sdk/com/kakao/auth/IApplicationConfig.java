// Stand-in for the Kakao SDK (com.kakao.auth.IApplicationConfig), which is not served: the application
// context and top activity the app's KakaoAdapter answers.
package com.kakao.auth;

import android.app.Activity;
import android.content.Context;

public interface IApplicationConfig {

	Activity getTopActivity();

	Context getApplicationContext();
}
