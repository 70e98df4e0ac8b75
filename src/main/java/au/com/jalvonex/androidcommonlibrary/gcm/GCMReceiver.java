/*
 * Overrides the three GCM handlers so that each logs the intent's extras at debug level under its
 * own label.
 */
package au.com.jalvonex.androidcommonlibrary.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class GCMReceiver extends GCMBaseReceiver {
	public static final String TAG = "GCMReceiver";

	@Override
	public void handleMessage(Context context, Intent intent) {
		// Assumes the intent carries extras, since toString is called on the returned Bundle.
		Bundle extras = intent.getExtras();
		Log.d(TAG, "Received message:" + extras.toString());
	}

	@Override
	public void handleDeleted(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		Log.d(TAG, "Message deleted:" + extras.toString());
	}

	@Override
	public void handleSendError(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		Log.d(TAG, "Send message error:" + extras.toString());
	}
}
