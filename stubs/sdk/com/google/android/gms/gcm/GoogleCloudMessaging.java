// Stand-in for Google Cloud Messaging (play-services-gcm GoogleCloudMessaging), which is not served:
// register answers a token made from the device's ANDROID_ID and the sender ids (stable per device),
// getMessageType reads the intent. Pushes reach the app as an intent to its receiver, not through here.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static GoogleCloudMessaging instance;

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging(context.getApplicationContext());
		}
		return instance;
	}

	/** Answers the registration token of this device for the given sender ids. */
	public String register(String... senderIds) throws IOException {
		// No server is contacted and IOException never arises, unlike the library; the token is a
		// name-based UUID of these inputs, so equal inputs give an equal token.
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String seed = androidId + ":" + context.getPackageName() + ":" + TextUtils.join(",", senderIds);
		return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
	}

	/** The intent's message_type extra, or "gcm" for a regular message. */
	public String getMessageType(Intent intent) {
		String messageType = intent.getStringExtra("message_type");
		return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
	}
}
