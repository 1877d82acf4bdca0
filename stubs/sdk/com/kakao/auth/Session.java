// Stand-in for the Kakao SDK (com.kakao.auth.Session), which is not served: the current Kakao session.
// open (from the LoginButton) opens it only when a test or run has named an account through
// UserManagement.setStandInProfile; otherwise the callbacks get onSessionOpenFailed. No token is kept
// between sessions, so checkAndImplicitOpen opens nothing by itself.
package com.kakao.auth;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.kakao.usermgmt.UserManagement;
import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

public class Session {

	private static Session currentSession;

	private final List<ISessionCallback> callbacks = new ArrayList<ISessionCallback>();
	private boolean opened;

	static synchronized void initialize() {
		currentSession = new Session();
	}

	public static synchronized Session getCurrentSession() {
		return currentSession;
	}

	public synchronized void addCallback(ISessionCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public synchronized void removeCallback(ISessionCallback callback) {
		callbacks.remove(callback);
	}

	public synchronized boolean isOpened() {
		return opened;
	}

	/** Opens the session from a kept token; none is kept, so it only answers whether it is open. */
	public boolean checkAndImplicitOpen() {
		return isOpened();
	}

	/** Opens the session for the named stand-in account; the callbacks run on the main thread. */
	public void open(AuthType authType) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				List<ISessionCallback> targets;
				boolean success;
				synchronized (Session.this) {
					// authType is ignored and no login screen opens; success rests only on a named
					// profile.
					success = UserManagement.getStandInProfile() != null;
					opened = success;
					targets = new ArrayList<ISessionCallback>(callbacks);
				}
				for (ISessionCallback callback : targets) {
					if (success) {
						callback.onSessionOpened();
					} else {
						callback.onSessionOpenFailed(new KakaoException("no Kakao account is signed in"));
					}
				}
			}
		});
	}

	/** No login activity is ever started, so no result belongs to the session. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public synchronized void close() {
		opened = false;
	}
}
