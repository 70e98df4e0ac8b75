/*
 * Unregisters the app from GCM on a background thread and reports through the callbacks whether
 * the call succeeded. The outcome travels from doInBackground to onPostExecute in a field, not
 * through the task result.
 */
package au.com.jalvonex.androidcommonlibrary.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMUnregisterTask extends AsyncTask<Void, Void, String> {
	public static final String TAG = "GCMUnregisterTask";

	private Context mContext;
	private boolean mIsUnregistered;
	private GCMUtil.GCMUtilCallbacks mGCMUtilCallbacks;

	// =========================================================
	// constructors
	// =========================================================
	public GCMUnregisterTask(Context context, GCMUtil.GCMUtilCallbacks callbacks) {
		mContext = context;
		mGCMUtilCallbacks = callbacks;
		// Stays false unless unregister returns without throwing.
		mIsUnregistered = false;
	}

	// =========================================================
	// AsyncTask methods
	// =========================================================
	@Override
	protected String doInBackground(Void... p) {
		GoogleCloudMessaging gcm = null;
		try {
			// Get GCM instance
			gcm = GoogleCloudMessaging.getInstance(mContext);

			// Unregister with GCM
			gcm.unregister();
			// Set only after unregister has returned, so an exception leaves it false.
			mIsUnregistered = true;
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			if (gcm != null) {
				gcm.close();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread once doInBackground finishes, whatever the outcome.
		mGCMUtilCallbacks.doneUnregister(mIsUnregistered);
	}
}
