// Stand-in for the Facebook SDK 3.x (com.facebook.Session), which is not served: signs in nobody until a
// test or run names the account through setStandInAccount; then opening a session succeeds and
// Request.newMeRequest answers that account. With none named, opening ends in CLOSED_LOGIN_FAILED.
// No login screen is started, and no session is kept across instances.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {

		private List<String> permissions;
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	private static Session activeSession;

	private static Map<String, Object> standInAccount;

	private SessionState state = SessionState.CREATED;

	public Session(Context context) {
	}

	/**
	 * Names the Facebook account that signs in: the /me fields the app reads. A null field is left
	 * out, as when the user did not grant it.
	 */
	public static synchronized void setStandInAccount(String id, String name, String email, String gender, String locale) {
		Map<String, Object> me = new HashMap<String, Object>();
		putIfPresent(me, "id", id);
		putIfPresent(me, "name", name);
		putIfPresent(me, "email", email);
		putIfPresent(me, "gender", gender);
		putIfPresent(me, "locale", locale);
		standInAccount = me;
	}

	/** Nobody signs in any more. */
	public static synchronized void clearStandInAccount() {
		standInAccount = null;
	}

	static synchronized Map<String, Object> getStandInAccount() {
		return standInAccount;
	}

	private static void putIfPresent(Map<String, Object> map, String key, String value) {
		if (value != null) {
			map.put(key, value);
		}
	}

	public static synchronized Session getActiveSession() {
		return activeSession;
	}

	public static synchronized void setActiveSession(Session session) {
		activeSession = session;
	}

	/** No session is ever saved into a Bundle, so there is none to restore. */
	public static Session restoreSession(Context context, TokenCachingStrategy cachingStrategy,
			StatusCallback callback, Bundle bundle) {
		// Always null, whatever the bundle holds, where the SDK rebuilds a session saved there.
		return null;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
			StatusCallback callback) {
		// allowLoginUI is ignored and a new active session is always opened; the SDK, given false
		// and no cached token, opens nothing and answers null.
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setPermissions(permissions).setCallback(callback));
		return session;
	}

	public synchronized boolean isOpened() {
		return state.isOpened();
	}

	public synchronized boolean isClosed() {
		return state.isClosed();
	}

	/** Opens for the named stand-in account, or fails; the request's callback runs on the main thread. */
	public void openForRead(final OpenRequest openRequest) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				SessionState newState;
				synchronized (Session.this) {
					// The requested permissions are never checked; the only test is whether an
					// account is named.
					state = getStandInAccount() != null ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED;
					newState = state;
				}
				if (openRequest.callback != null) {
					Exception exception = newState.isClosed() ? new Exception("no Facebook account is signed in") : null;
					openRequest.callback.call(Session.this, newState, exception);
				}
			}
		});
	}

	/** No login screen is ever started, so no result belongs to the session. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
