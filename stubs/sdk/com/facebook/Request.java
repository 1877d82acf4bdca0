// Stand-in for the Facebook SDK 3.x (com.facebook.Request), which is not served: newMeRequest answers the
// account named through Session.setStandInAccount while the session is open, and null otherwise.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	/** Answers on the main thread. */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> account = Session.getStandInAccount();
				GraphUser user = null;
				// No Graph call is made, and with no account named the callback gets a null user
				// and a Response holding no error, unlike the SDK.
				if (session != null && session.isOpened() && account != null) {
					final Map<String, Object> me = Collections.unmodifiableMap(new HashMap<String, Object>(account));
					user = new GraphUser() {
						@Override
						public String getId() {
							return (String) me.get("id");
						}

						@Override
						public String getName() {
							return (String) me.get("name");
						}

						@Override
						public Map<String, Object> asMap() {
							return me;
						}
					};
				}
				if (callback != null) {
					callback.onCompleted(user, new Response());
				}
			}
		});
	}
}
