/*
 * Downloads files in a background service, one queued request at a time, and reports each stage by
 * broadcast. onHandleIntent either skips a local file whose checksum already matches, streams the
 * remote file to disk and verifies it, or, for a dummy request, just answers. Every broadcast
 * re-sends the caller's own intent with a new action, so all extras the caller set come back to
 * receivers. onDestroy raises a flag that the worker checks before connecting and between chunks,
 * which is how stopService cancels a running download.
 */
package au.com.jalvonex.androidcommonlibrary.net;

import android.app.IntentService;
import android.content.Intent;

import au.com.jalvonex.androidcommonlibrary.AndroidUtil;
import au.com.jalvonex.androidcommonlibrary.general.DigestUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends IntentService {

    /**
     * IDENTIFIER, IDENTIFIER_STRING and DUMMY_DATA are never read here, but they reach receivers
     * inside every broadcast because the request intent itself is re-sent.
     */
    public static final String DUMMY = "DUMMY";
    public static final String DUMMY_DATA = "DUMMY_DATA";
    public static final String IDENTIFIER = "IDENTIFIER";
    public static final String IDENTIFIER_STRING = "IDENTIFIER_STRING";
    public static final String REMOTE = "REMOTE";
    public static final String LOCAL = "LOCAL";
    public static final String CHECKSUM = "CHECKSUM";
    public static final String MAX = "MAX";
    public static final String PROGRESS = "PROGRESS";
    public static final String RESULT = "RESULT";

    public static final String ACTION = "au.com.jalvonex.androidcommonlibrary.net.DownloadService";
    public static final String BROADCAST_START = "au.com.jalvonex.androidcommonlibrary.net.DownloadService.START";
    public static final String BROADCAST_PROGRESS = "au.com.jalvonex.androidcommonlibrary.net.DownloadService.PROGRESS";
    public static final String BROADCAST_COMPLETE = "au.com.jalvonex.androidcommonlibrary.net.DownloadService.COMPLETE";
    public static final String BROADCAST_DUMMY = "au.com.jalvonex.androidcommonlibrary.net.DownloadService.DUMMY";

    private static final String TAG = "DownloadService";

    /**
     * Each read uses BUFFER_SIZE * 1024 = 65536 bytes.
     */
    private static final int BUFFER_SIZE = 64;//KB
    /**
     * Progress broadcasts are throttled: with the last one at 0 ms, a chunk read at 250 ms sends
     * nothing, while one at 320 ms sends and resets the timer.
     */
    private static final int PROGRESS_NOTIFICATION_INTERVAL = 300;//ms

    /**
     * Sent as the RESULT extra of the COMPLETE broadcast; ERROR is the starting value and stays
     * when any exception is thrown.
     */
    public static enum Result {
        OK,
        ALREADY_THERE,
        ERROR,
        INVALID,
        CANCELLED
    }

    /**
     * Set by onDestroy and read by the worker in onHandleIntent; once true, the download stops at
     * the next chunk and ends as CANCELLED.
     */
    private boolean isDestroyCalled;

    public DownloadService() {
        super(TAG);
        isDestroyCalled = false;
        // With redelivery on, an intent whose handling is cut short by the process being killed is
        // delivered again when the service restarts.
        setIntentRedelivery(true);
    }

    @Override
    public void onDestroy() {
        AndroidUtil.logDebug(TAG, "onDestroy");
        isDestroyCalled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String remote = intent.getStringExtra(REMOTE);
        final String local = intent.getStringExtra(LOCAL);
        final boolean isDummy = intent.getBooleanExtra(DUMMY, false);
        final String checksum = intent.getStringExtra(CHECKSUM);
        if(!isDummy) {
            Result result = Result.ERROR;

            long timeOfLastNotify = System.currentTimeMillis();
            HttpURLConnection connection = null;
            InputStream is = null;
            try {
                final File file = new File(local);
                // A null checksum skips this shortcut, so an existing file is fetched again.
                if(file.exists() && checksum != null && checksum.equals(DigestUtil.getFileMD5String(local))) {
                    result = Result.ALREADY_THERE;
                } else if(isDestroyCalled) {
                    result = Result.CANCELLED;
                } else {
                    notifyStart(intent);
                    connection = (HttpURLConnection) (new URL(remote)).openConnection();
                    connection.setConnectTimeout((int) NetUtil.CONNECT_TIMEOUT);
                    connection.setReadTimeout((int) NetUtil.READ_TIMEOUT);
                    connection.setRequestMethod("GET");
                    connection.setDoInput(true);

                    connection.connect();
                    is = connection.getInputStream();
                    FileOutputStream fos = new FileOutputStream(file);
                    // getContentLength gives -1 when the server sends no length; then total never
                    // equals progress and only the timer triggers progress broadcasts.
                    final int total = connection.getContentLength();
                    final byte[] buffer = new byte[BUFFER_SIZE * 1024];

                    int count;
                    int progress = 0;
                    while ((count = is.read(buffer)) > 0 && !isDestroyCalled) {
                        fos.write(buffer, 0, count);

                        progress += count;
                        final long timeNow = System.currentTimeMillis();
                        // Reaching the full length always broadcasts, so receivers see progress
                        // equal to max even when the last chunk lands within 300 ms of the
                        // previous broadcast.
                        if (total == progress) {
                            notifyProgress(intent, total, progress);
                        } else if (timeNow - timeOfLastNotify > PROGRESS_NOTIFICATION_INTERVAL) {
                            notifyProgress(intent, total, progress);
                            timeOfLastNotify = timeNow;
                        }
                    }
                    fos.close();

                    // Checked before the checksum, so a stopped download reports CANCELLED rather
                    // than INVALID.
                    if(isDestroyCalled) {
                        result = Result.CANCELLED;
                    } else if(checksum == null) {
                        result = Result.OK;
                    } else if(checksum.equals(DigestUtil.getFileMD5String(local))) {
                        result = Result.OK;
                    } else {
                        result = Result.INVALID;
                    }
                }
            } catch (Exception e) {
                AndroidUtil.logException(e);
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {
                    AndroidUtil.logException(e);
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Sent after the finally block, so failed requests also get a COMPLETE broadcast,
            // carrying ERROR.
            notifyComplete(intent, result);
        } else {
            // Dummy requests do no network work; since intents are handled in order, this
            // broadcast follows every download queued before it.
            notifyDummy(intent);
        }
    }

    /**
     * Each notify method changes the action of the request intent and broadcasts it through the
     * application context.
     */
    private void notifyStart(Intent intent) {
        intent.setAction(BROADCAST_START);
        getApplicationContext().sendBroadcast(intent);
    }

    /**
     * MAX and PROGRESS stay on the shared intent, so later broadcasts for this request, including
     * COMPLETE, carry them too.
     */
    private void notifyProgress(Intent intent, int total, int progress) {
        intent.setAction(BROADCAST_PROGRESS);
        intent.putExtra(MAX, total);
        intent.putExtra(PROGRESS, progress);
        getApplicationContext().sendBroadcast(intent);
    }

    private void notifyComplete(Intent intent, Result result) {
        intent.setAction(BROADCAST_COMPLETE);
        intent.putExtra(RESULT, result);
        getApplicationContext().sendBroadcast(intent);
    }

    private void notifyDummy(Intent intent) {
        intent.setAction(BROADCAST_DUMMY);
        getApplicationContext().sendBroadcast(intent);
    }
}
