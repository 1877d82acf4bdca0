// Stand-in for the Kakao SDK (com.kakao.auth.KakaoSDK), which is not served: init creates the current
// Session, which signs in nobody until a test or run names an account through
// UserManagement.setStandInProfile.
package com.kakao.auth;

public class KakaoSDK {

	public static void init(KakaoAdapter kakaoAdapter) {
		// kakaoAdapter is ignored; only a fresh Session is made.
		Session.initialize();
	}
}
