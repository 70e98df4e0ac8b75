/*
 * Downloads one URL to a local file on an AsyncTask background thread and reports back through
 * Callbacks on the UI thread. doInBackground streams the body to disk and publishes the total and
 * the bytes so far after each chunk. onProgressUpdate forwards those pairs, and onPostExecute
 * reports the mResult flag, since the String result is always null.
 */
package au.com.jalvonex.androidcommonlibrary.net;

import android.os.AsyncTask;

import au.com.jalvonex.androidcommonlibrary.AndroidUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<Void, Integer, String> {

    public static final String TAG = "DownloadTask";

    /**
     * Both methods run on the UI thread with the request code given to the constructor, so one
     * Callbacks object can tell several tasks apart.
     */
    public static interface Callbacks {
        void onDownloadProgress(int requestCode, int max, int progress);
        void onDownloadCompleted(int requestCode, boolean result);
    }

    private Callbacks mCallbacks;
    private int mRequestCode;
    private String mUrl;
    private String mLocalFileName;
    /**
     * Becomes true only once every chunk is written and the file is closed; any exception leaves
     * it false.
     */
    private boolean mResult;

    public DownloadTask(Callbacks callbacks, int requestCode, String url, String localFileName) {
        mCallbacks = callbacks;
        mRequestCode = requestCode;
        mUrl = url;
        mLocalFileName = localFileName;
        mResult = false;
    }

    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection urlConnection = null;
        InputStream is = null;
        try {
            URL url = new URL(mUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout((int) NetUtil.CONNECT_TIMEOUT);
            urlConnection.setReadTimeout((int) NetUtil.READ_TIMEOUT);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);

            urlConnection.connect();
            is = urlConnection.getInputStream();
            File file = new File(mLocalFileName);
            FileOutputStream fos = new FileOutputStream(file);
            // This is -1 when the length is unknown, and it is passed on as max unchanged.
            final int total = urlConnection.getContentLength();
            final byte[] buffer = new byte[64 * 1024];
            int count;
            int i = 0;
            while((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
                i += count;
                // Published for every chunk, with no throttling; the values arrive as progress[0]
                // (max) and progress[1] (bytes so far).
                publishProgress(total, i);
            }
            fos.close();
            mResult = true;
        } catch (Exception e) {
            AndroidUtil.logException(e);
        } finally {
            try {
                if(is != null) {
                    is.close();
                }
            } catch (Exception e) {
                AndroidUtil.logException(e);
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        mCallbacks.onDownloadProgress(mRequestCode, progress[0], progress[1]);
    }

    @Override
    protected void onPostExecute(String result) {
        mCallbacks.onDownloadCompleted(mRequestCode, mResult);
    }

}
