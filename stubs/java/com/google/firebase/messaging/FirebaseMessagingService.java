/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService. On a phone, Google's push
 * servers reach the app through Google Play services, which start this service; neither exists on
 * this machine. Here a push is delivered by starting the app's service (declared in the manifest
 * with action MESSAGING_EVENT) with an intent whose String extras are the push's data fields; a
 * token refresh by action NEW_TOKEN with extra "token".
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	/** Action of a delivered push; its String extras are the data fields. */
	public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
	/** Action of a new registration token, carried in EXTRA_TOKEN. */
	public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
	public static final String EXTRA_TOKEN = "token";

	/** Called for every push that reaches the app. */
	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	/** Called when the device gets a new registration token. */
	public void onNewToken(String token) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
				onNewToken(intent.getStringExtra(EXTRA_TOKEN));
			} else if (intent.getExtras() != null) {
				onMessageReceived(new RemoteMessage(intent.getExtras()));
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
