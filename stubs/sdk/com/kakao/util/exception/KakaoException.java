// Stand-in for the Kakao SDK (com.kakao.util.exception.KakaoException), which is not served: why a
// session failed to open.
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {

	public KakaoException(String message) {
		super(message);
	}
}
