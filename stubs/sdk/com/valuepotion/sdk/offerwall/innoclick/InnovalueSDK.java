// Stand-in for the Innovalue offerwall SDK (com.valuepotion.sdk.offerwall.innoclick.InnovalueSDK), an ad
// SDK that is not served: it keeps the user name it is given and opens nothing, logging a line instead.
package com.valuepotion.sdk.offerwall.innoclick;

import android.app.Activity;
import android.util.Log;

public class InnovalueSDK {

	private static final String TAG = "InnovalueSDK";

	private static InnovalueSDK instance;

	private String appId;
	private String userName;

	private InnovalueSDK() {
	}

	public static synchronized InnovalueSDK getInstance() {
		if (instance == null) {
			instance = new InnovalueSDK();
		}
		return instance;
	}

	public void setUserName(String appId, String userName) {
		this.appId = appId;
		this.userName = userName;
	}

	/** The offerwall is not available here: nothing is opened. */
	public void startInnovalueActivity(Activity activity) {
		Log.i(TAG, "offerwall not available; nothing opened (app " + appId + ", user " + userName + ")");
	}
}
