/*
 * Dispatches broadcast intents by action to overridable hooks, one for each of four download
 * actions: start, progress, complete and dummy. Each private handler reads the intent's extras and
 * passes them to a public hook of the same name with an empty body. A subclass therefore overrides
 * only the events it needs, and any other action is ignored.
 */
package au.com.jalvonex.androidcommonlibrary.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class DownloadBaseReceiver extends BroadcastReceiver {
	private static final String TAG = "DownloadBaseReceiver";

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("au.com.jalvonex.androidcommonlibrary.net.DownloadService.COMPLETE")) {
			handleComplete(context, intent);
		} else if (action.equals("au.com.jalvonex.androidcommonlibrary.net.DownloadService.PROGRESS")) {
			handleProgress(context, intent);
		} else if (action.equals("au.com.jalvonex.androidcommonlibrary.net.DownloadService.START")) {
			handleStart(context, intent);
		} else if (action.equals("au.com.jalvonex.androidcommonlibrary.net.DownloadService.DUMMY")) {
			handleDummy(context, intent);
		}
	}

	private void handleStart(Context context, Intent intent) {
		// A missing IDENTIFIER extra becomes 0, and missing string extras become null.
		handleStart(
				context,
				intent.getIntExtra("IDENTIFIER", 0),
				intent.getStringExtra("IDENTIFIER_STRING"),
				intent.getStringExtra("REMOTE"),
				intent.getStringExtra("LOCAL"));
	}

	public void handleStart(Context context, int identifier, String identifierString, String remote, String local) {}

	private void handleProgress(Context context, Intent intent) {
		// A missing MAX becomes -1 and a missing PROGRESS becomes 0, so a hook can tell an unknown
		// total from a zero one.
		handleProgress(
				context,
				intent.getIntExtra("IDENTIFIER", 0),
				intent.getStringExtra("IDENTIFIER_STRING"),
				intent.getStringExtra("REMOTE"),
				intent.getStringExtra("LOCAL"),
				intent.getIntExtra("MAX", -1),
				intent.getIntExtra("PROGRESS", 0));
	}

	public void handleProgress(Context context, int identifier, String identifierString, String remote, String local, int max, int progress) {}

	private void handleComplete(Context context, Intent intent) {
		// RESULT is read as a Serializable and cast to DownloadService.Result; a missing extra
		// gives null.
		handleComplete(
				context,
				intent.getIntExtra("IDENTIFIER", 0),
				intent.getStringExtra("IDENTIFIER_STRING"),
				intent.getStringExtra("REMOTE"),
				intent.getStringExtra("LOCAL"),
				(DownloadService.Result) intent.getSerializableExtra("RESULT"));
	}

	public void handleComplete(Context context, int identifier, String identifierString, String remote, String local, DownloadService.Result result) {}

	private void handleDummy(Context context, Intent intent) {
	    // Instead of remote and local paths, this hook receives the DUMMY_DATA string extra.
	    handleDummy(
	            context,
	            intent.getIntExtra("IDENTIFIER", 0),
	            intent.getStringExtra("IDENTIFIER_STRING"),
	            intent.getStringExtra("DUMMY_DATA"));
	}

	public void handleDummy(Context context, int identifier, String identifierString, String dummyData) {}
}
