/*
 * Gates debug logging behind one static flag that starts false, so every log method stays silent
 * until setDebugMode(true) is called. logIntent writes an intent's action, categories, data and
 * extras between start and end markers. logProcess drains a process's output through
 * getProcessResult and then logs it.
 */
package au.com.jalvonex.androidcommonlibrary.log;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Set;

public class LogUtil {
	private static final String TAG = "LogUtil";

	/**
	 * Shared by all callers in the process, so one setDebugMode call switches logging for every
	 * tag.
	 */
	private static boolean mIsDebugMode = false;


	/** Determines whether to generate log messages */
	public static void setDebugMode(boolean isDebugMode) {
		mIsDebugMode = isDebugMode;
	}

	/** Logs Intent info in debug mode */
	public static void logIntent(String tag, Intent intent) {
		if (!mIsDebugMode) return;

		if (intent != null) {
			Log.d(tag, "===Intent Info Start===");

			String action = intent.getAction();
			if (action != null) {
				Log.d(tag, "action[" + action + "]");
			}

			Set<String> categories = intent.getCategories();
			if (categories != null) {
				Iterator<String> iterator = categories.iterator();
				// Categories are numbered from 0 in the Set's iteration order, so the numbers only
				// label one call's output.
				int categoryCount = 0;
				while (iterator.hasNext()) {
					Log.d(tag, "category(" + categoryCount + ")[" + iterator.next() + "]");
					categoryCount ++;
				}
			}

			Uri data = intent.getData();
			if (data != null) {
				Log.d(tag, "data[" + data.toString() + "]");
			}

			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				Iterator<String> iterator = bundle.keySet().iterator();
				int extraCount = 0;
				while (iterator.hasNext()) {
					String key = iterator.next();
					// String.valueOf writes "null" for a key whose value is null instead of
					// throwing.
					Log.d(tag, "extra(" + extraCount + ")[" + key + ":" + String.valueOf(bundle.get(key)) + "]");
					extraCount ++;
				}
			}

			Log.d(tag, "===Intent Info End===");
		}
	}

	/** Logs a message in debug mode */
	public static void logDebug(String tag, String message) {
		if (mIsDebugMode && message != null) {
			Log.d(tag, message);
		}
	}

	/** Logs exception info in debug mode */
	public static void logException(Exception e) {
		if (mIsDebugMode) {
			// Prints to standard error rather than through Log, so no tag is attached.
			e.printStackTrace();
		}
	}

	/** Logs process result in debug mode */
	public static void logProcess(String tag, Process process) {
		if (mIsDebugMode && process != null) {
			Log.d(tag, getProcessResult(process));
		}
	}

	/** Gets process result */
	public static String getProcessResult(Process process) {
		// Not gated by debug mode. It reads only the process's standard output, line by line until
		// end of stream, so it blocks until the process closes that stream, and then it closes
		// both pipes. Each line gets a trailing "\n", and any exception is logged and gives null.
		InputStream inputStream = process.getInputStream();
		OutputStream outputStream = process.getOutputStream();
		StringBuilder stringBuilder = new StringBuilder();
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		try {
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				stringBuilder.append(line + "\n");
			}
			inputStream.close();
			outputStream.close();
			return stringBuilder.toString();
		} catch (Exception e) { logException(e); }
		return null;
	}
}
