// Stand-in for Google Play services' GoogleCloudMessaging: register() returns a registration token
// for this device (a random UUID kept in the stand-in's own SharedPreferences); getMessageType()
// reads the "message_type" extra of a received push.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static final String PREFS = "gcm_stand_in";
	private static final String KEY_TOKEN = "registration_token";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	/**
	 * A new instance each time, so that it always uses the current application's preferences.
	 */
	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	/**
	 * Returns the same token on every call on this device, whatever the sender ids.
	 */
	public String register(String... senderIds) throws IOException {
		SharedPreferences prefs = context.getSharedPreferences(PREFS,
				Context.MODE_PRIVATE);
		String token = prefs.getString(KEY_TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_TOKEN, token).commit();
		}
		return token;
	}

	public String getMessageType(Intent intent) {
		// The action is not checked, while Play services gives null unless this is a received
		// message.
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
