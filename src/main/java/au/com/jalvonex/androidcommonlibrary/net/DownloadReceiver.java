/*
 * Subclasses DownloadBaseReceiver and overrides all four hooks with empty bodies. For every start,
 * progress, complete or dummy broadcast it receives, the extras are read and then dropped, and
 * nothing else happens.
 */
package au.com.jalvonex.androidcommonlibrary.net;

import android.content.Context;

public class DownloadReceiver extends DownloadBaseReceiver {
	private static final String TAG = "DownloadReceiver";

	public void handleStart(Context context, int identifier, String identifierString, String remote, String local) {}

	public void handleProgress(Context context, int identifier, String identifierString, String remote, String local, int max, int progress) {}

	public void handleComplete(Context context, int identifier, String identifierString, String remote, String local, DownloadService.Result result) {}

	public void handleDummy(Context context, int identifier, String identifierString, String dummyData) {}
}
