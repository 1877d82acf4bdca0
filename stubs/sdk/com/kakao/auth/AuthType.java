// Stand-in for the Kakao SDK (com.kakao.auth.AuthType), which is not served: the login type the app names.
package com.kakao.auth;

public enum AuthType {
	KAKAO_LOGIN_ALL
}
