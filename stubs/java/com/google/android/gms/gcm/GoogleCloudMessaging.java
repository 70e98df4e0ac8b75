/*
 * Stand-in for Google Cloud Messaging of Google Play services (play-services-gcm, served nowhere;
 * the device service and Google's GCM servers can't be had here). A plain stand-in: register makes
 * a registration id on this machine and unregister forgets it; getMessageType reads the
 * "message_type" extra of a received c2dm intent as the real client does, "gcm" when absent.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static String sRegistrationId;

	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext() != null ? context.getApplicationContext() : context);
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}

	public String register(String... senderIds) throws IOException {
		synchronized (GoogleCloudMessaging.class) {
			if (sRegistrationId == null) {
				sRegistrationId = mContext.getPackageName() + ":" + UUID.randomUUID();
			}
			return sRegistrationId;
		}
	}

	public void unregister() throws IOException {
		synchronized (GoogleCloudMessaging.class) {
			sRegistrationId = null;
		}
	}

	public void close() {
	}
}
