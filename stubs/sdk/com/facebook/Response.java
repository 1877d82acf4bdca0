// Stand-in for the Facebook SDK 3.x (com.facebook.Response), which is not served: the response handed
// with the /me answer (the app reads nothing from it).
package com.facebook;

public class Response {

	/**
	 * Carries no graph object or error, unlike the SDK's Response.
	 */
	Response() {
	}
}
