/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: one push as delivered to
 * FirebaseMessagingService. Built from the delivering intent's extras: every String extra is a
 * data field; "from" is also the sender; "notification_body", when present, is the body of a
 * notification payload.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

	private final Bundle mBundle;

	public RemoteMessage(Bundle bundle) {
		mBundle = bundle;
	}

	public String getFrom() {
		return mBundle.getString("from");
	}

	public Map<String, String> getData() {
		Map<String, String> data = new HashMap<String, String>();
		for (String key : mBundle.keySet()) {
			Object value = mBundle.get(key);
			if (value instanceof String) {
				data.put(key, (String) value);
			}
		}
		return data;
	}

	public Notification getNotification() {
		return mBundle.containsKey("notification_body") ? new Notification(mBundle.getString("notification_body")) : null;
	}

	/** The notification payload of a push. */
	public static class Notification {
		private final String mBody;

		Notification(String body) {
			mBody = body;
		}

		public String getBody() {
			return mBody;
		}
	}
}
