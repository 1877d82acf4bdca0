// Stand-in for the Kakao SDK (com.kakao.auth.ApprovalType), which is not served: the approval type the app names.
package com.kakao.auth;

public enum ApprovalType {
	INDIVIDUAL
}
