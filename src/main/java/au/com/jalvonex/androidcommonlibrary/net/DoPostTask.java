/*
 * Sends a POST request on a background thread and reports the result to a NetUtil.NetUtilCallbacks
 * on the main thread. doInBackground stores the response code and body in fields instead of
 * returning them. onPostExecute then passes them, with the caller's request code, to
 * doneNetRequest. Any failure is printed, and any field not yet set keeps its starting value.
 */
package au.com.jalvonex.androidcommonlibrary.net;

import android.os.AsyncTask;

import au.com.jalvonex.androidcommonlibrary.io.StreamUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

public class DoPostTask extends AsyncTask<Void, Void, String>{
	public static final String TAG = "DoPostTask";

	private NetUtil.NetUtilCallbacks mNetUtilCallbacks;

	private int mRequestCode;
	private String mUrl;
	private List<? extends NameValuePair> mParameters;
	private int mResponseCode;
	private String mResponseBody;


	public DoPostTask(NetUtil.NetUtilCallbacks netUtilCallbacks, int requestCode, String url, List<? extends NameValuePair> parameters) {
		mNetUtilCallbacks = netUtilCallbacks;
		mRequestCode = requestCode;
		mUrl = url;
		mParameters = parameters;
		// Kept when the request throws before getResponseCode returns; the body likewise stays
		// empty.
		mResponseCode = 7802;
		mResponseBody = "";
	}

	@Override
	protected String doInBackground(Void... params) {
		HttpURLConnection urlConnection = null;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			URL url = new URL(mUrl);
			urlConnection = (HttpURLConnection)url.openConnection();

			// Timeouts are in milliseconds: 15 s to connect and 10 s for each read.
			urlConnection.setConnectTimeout(15000);
			urlConnection.setReadTimeout(10000);
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);

			urlConnection.connect();

			// With null parameters no body is written; otherwise the list is form-encoded in
			// UTF-8, so a=1 and b="x y" become a=1&b=x+y.
			if (mParameters != null) {
				UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(mParameters, "UTF-8");
				outputStream = urlConnection.getOutputStream();
				urlEncodedFormEntity.writeTo(outputStream);
			}

			mResponseCode = urlConnection.getResponseCode();
			// getInputStream throws for error statuses such as 404, so for them the code is
			// recorded but the body stays empty.
			inputStream = urlConnection.getInputStream();
			mResponseBody = StreamUtil.streamToString(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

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

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		mNetUtilCallbacks.doneNetRequest(mRequestCode, mResponseCode, mResponseBody);
	}
}
