// Stand-in for the Kakao SDK (com.kakao.network.ErrorResult), which is not served: the error a user
// request answers.
package com.kakao.network;

public class ErrorResult {

	private final int errorCode;
	private final String errorMessage;

	public ErrorResult(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	/**
	 * No getters, unlike the SDK; only toString shows code and message.
	 */
	@Override
	public String toString() {
		return "ErrorResult{errorCode=" + errorCode + ", errorMessage='" + errorMessage + "'}";
	}
}
