// Stand-in for the Facebook SDK 3.x (com.facebook.SessionState), which is not served: the states a
// stand-in Session goes through.
package com.facebook;

public enum SessionState {
	CREATED(false, false),
	OPENED(true, false),
	/**
	 * Lacks the SDK's OPENING, OPENED_TOKEN_UPDATED and CLOSED states.
	 */
	CLOSED_LOGIN_FAILED(false, true);

	private final boolean opened;
	private final boolean closed;

	SessionState(boolean opened, boolean closed) {
		this.opened = opened;
		this.closed = closed;
	}

	public boolean isOpened() {
		return opened;
	}

	public boolean isClosed() {
		return closed;
	}
}
