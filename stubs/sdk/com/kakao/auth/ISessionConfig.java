// Stand-in for the Kakao SDK (com.kakao.auth.ISessionConfig), which is not served: the session settings
// the app's KakaoAdapter answers.
package com.kakao.auth;

public interface ISessionConfig {

	AuthType[] getAuthTypes();

	boolean isUsingWebviewTimer();

	ApprovalType getApprovalType();

	boolean isSaveFormData();
}
