/*
 * Registers the app with GCM for one sender ID on a background thread. doInBackground stores the
 * returned ID in a field and returns null. onPostExecute then saves a non-empty ID through GCMUtil
 * and reports the sender and ID to the callbacks.
 */
package au.com.jalvonex.androidcommonlibrary.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMRegisterTask extends AsyncTask<Void, Void, String> {
	public static final String TAG = "GCMRegisterTask";

	private Context mContext;
	private String mRegId;
	private String mSenderId;
	private GCMUtil.GCMUtilCallbacks mGCMUtilCallbacks;

	// =========================================================
	// constructors
	// =========================================================
	public GCMRegisterTask(Context context, GCMUtil.GCMUtilCallbacks callbacks, String senderId) {
		mContext = context;
		mGCMUtilCallbacks = callbacks;
		mSenderId = senderId;
		// Stays empty if registration throws, so the callback receives an empty ID on failure.
		mRegId = "";
	}

	// =========================================================
	// AsyncTask methods
	// =========================================================
	@Override
	protected String doInBackground(Void... p) {
		// Kept outside the try so that the finally block can close it.
		GoogleCloudMessaging gcm = null;
		try {
			// Get GCM instance
			gcm = GoogleCloudMessaging.getInstance(mContext);

			// Register with GCM
			mRegId = gcm.register(mSenderId);
		} catch(Exception ex) {
			// Any failure is only printed; the task still reaches onPostExecute.
			ex.printStackTrace();
		} finally {
			if (gcm != null) {
				gcm.close();
			}
		}
		// The ID is passed through mRegId, not through the result.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		Log.d(TAG, "GCM Registration ID:" + mRegId);
		// This runs on the UI thread. The ID is saved so that GCMUtil.getRegistrationId finds it.
		if (mRegId.length() > 0) {
			GCMUtil.setRegistrationId(mContext, mRegId);
		}
		// Called on both success and failure; callers tell them apart by the empty ID.
		mGCMUtilCallbacks.doneRegister(mSenderId, mRegId);
	}
}
