// Stand-in for the Kakao SDK (com.kakao.auth.ISessionCallback), which is not served: told when the
// Session opens or fails to open.
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {

	void onSessionOpened();

	void onSessionOpenFailed(KakaoException exception);
}
