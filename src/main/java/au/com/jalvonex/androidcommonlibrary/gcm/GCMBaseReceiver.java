/*
 * Receives GCM broadcasts and passes each one to a handler chosen by its message type: send error,
 * deleted, or message. The handlers do nothing here and are meant to be overridden by subclasses.
 * Other message types are ignored. The broadcast result is set to OK in every case.
 */
package au.com.jalvonex.androidcommonlibrary.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public abstract class GCMBaseReceiver extends BroadcastReceiver {
	public static final String TAG = "GCMBaseReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		GoogleCloudMessaging instance = GoogleCloudMessaging.getInstance(context);
		// If no GCM instance is returned, no handler runs.
		if (instance != null) {
			String messageType = instance.getMessageType(intent);
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				handleSendError(context, intent);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				handleDeleted(context, intent);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				handleMessage(context, intent);
			}
			// The instance is closed after dispatch, whichever handler ran.
			instance.close();
		}
		// Set outside the null check, so it is set even when nothing was handled.
		setResultCode(Activity.RESULT_OK);
	}

	/**
	 * Does nothing unless overridden; the same holds for handleDeleted and handleMessage.
	 */
	public void handleSendError(Context context, Intent intent) {

	}

	public void handleDeleted(Context context, Intent intent) {

	}

	public void handleMessage(Context context, Intent intent) {

	}
}
