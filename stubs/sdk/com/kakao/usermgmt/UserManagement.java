// Stand-in for the Kakao SDK (com.kakao.usermgmt.UserManagement), which is not served: requestMe answers
// the account a test or run named through setStandInProfile, once the Session is open; with none named
// the session does not open and requestMe answers onSessionClosed.
package com.kakao.usermgmt;

import android.os.Handler;
import android.os.Looper;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

public class UserManagement {

	private static UserProfile standInProfile;

	/** Names the Kakao account that signs in (null: nobody signs in). */
	public static synchronized void setStandInProfile(UserProfile profile) {
		standInProfile = profile;
	}

	public static synchronized UserProfile getStandInProfile() {
		return standInProfile;
	}

	/** Answers the signed-in user's profile on the main thread. */
	public static void requestMe(final MeResponseCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Session session = Session.getCurrentSession();
				UserProfile profile = getStandInProfile();
				// No request is sent; the answer comes from the session flag and the named profile
				// alone.
				if (session == null || !session.isOpened()) {
					callback.onSessionClosed(new ErrorResult(-401, "session is closed"));
				} else if (profile == null) {
					callback.onFailure(new ErrorResult(-777, "no Kakao account is signed in"));
				} else {
					callback.onSuccess(profile);
				}
			}
		});
	}
}
