/*
 * Performs one HTTP GET on a background thread and reports the request code, status and body to
 * the callback. The constructor preloads an error status and an empty body, and doInBackground
 * overwrites them as far as it gets. onPostExecute then passes whatever the fields hold, so a
 * failure still produces a callback.
 */
package au.com.jalvonex.androidcommonlibrary.net;

import android.os.AsyncTask;

import au.com.jalvonex.androidcommonlibrary.io.StreamUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs a URL off the UI thread, the counterpart of DoPostTask. The outcome goes to the callback on
 * the UI thread.
 */
public class DoGetTask extends AsyncTask<Void, Void, String> {
	public static final String TAG = "DoGetTask";

	private NetUtil.NetUtilCallbacks mNetUtilCallbacks;

	private int mRequestCode;
	private String mUrl;
	private int mResponseCode;
	private String mResponseBody;

	public DoGetTask(NetUtil.NetUtilCallbacks netUtilCallbacks, int requestCode, String url) {
		mNetUtilCallbacks = netUtilCallbacks;
		mRequestCode = requestCode;
		mUrl = url;
		// These defaults are what the callback receives when the connection fails before any
		// status is read.
		mResponseCode = NetUtil.RESPONSE_CODE_ERROR;
		mResponseBody = "";
	}

	@Override
	protected String doInBackground(Void... params) {
		HttpURLConnection urlConnection = null;
		InputStream inputStream = null;
		try {
			URL url = new URL(mUrl);
			urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.setConnectTimeout((int) NetUtil.CONNECT_TIMEOUT);
			urlConnection.setReadTimeout((int) NetUtil.READ_TIMEOUT);
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoInput(true);

			urlConnection.connect();

			// The status is read before getInputStream, which throws for error statuses.
			mResponseCode = urlConnection.getResponseCode();
			inputStream = urlConnection.getInputStream();
			mResponseBody = StreamUtil.streamToString(inputStream);
		} catch (Exception e) {
			// A failure after the status is read, such as a 404, keeps that status but leaves the
			// body "".
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		// Results travel through the fields rather than this return value.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		mNetUtilCallbacks.doneNetRequest(mRequestCode, mResponseCode, mResponseBody);
	}
}
