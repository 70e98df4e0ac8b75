/*
 * Static network helpers: connectivity checks, IPv4 formatting, and entry points that start
 * one-off AsyncTasks or send intents to DownloadService. Each service helper builds an intent with
 * DownloadService's action and the app's package as both category and target package, and puts the
 * request data in extras. The service echoes those extras back in its broadcasts.
 * doMultiDownloadService gives every item the same IDENTIFIER, so receivers must use the other
 * extras to tell items apart.
 */
package au.com.jalvonex.androidcommonlibrary.net;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

import org.apache.http.NameValuePair;

public class NetUtil {

    public static final String TAG = "NetUtil";

    /**
     * Both timeouts are in milliseconds and are cast to int when set on HttpURLConnection by both
     * downloaders.
     */
    public static final long CONNECT_TIMEOUT = 15 * 1000L;
    public static final long READ_TIMEOUT = 10 * 1000L;

    public static final int RESPONSE_CODE_ERROR = 7802;

    public static interface NetUtilCallbacks {
        void progressNetRequest(int requestCode, int total, int progress);
        void doneNetRequest(int requestCode, int responseCode, String response);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * True only when Wi-Fi is enabled and the current connection info has a non-null SSID.
     */
    public static boolean isWifiAvailable(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm.isWifiEnabled()) {
            WifiInfo wi = wm.getConnectionInfo();
            return (wi != null && wi.getSSID() != null);
        }
        return false;
    }

    /**
     * Reads the int as four bytes, lowest first: 0x0100A8C0 gives 192.168.0.1. Masking with 0xFF
     * keeps the top byte right for negative ints, where >> fills with sign bits.
     */
    public static String convertIntIPToStringIP(int n) {
        return (n & 0xFF) + "."
                + ((n >> 8) & 0xFF) + "."
                + ((n >> 16) & 0xFF) + "."
                + ((n >> 24) & 0xFF);
    }

    /**
     * Each call starts a new task; the outcome comes back through callbacks tagged with
     * requestCode.
     */
    public static void doGet(NetUtilCallbacks callbacks, int requestCode, String url) {
        new DoGetTask(callbacks, requestCode, url).execute();
    }

    public static void doPost(NetUtilCallbacks callbacks, int requestCode, String url, List<? extends NameValuePair> urlParameters) {
        new DoPostTask(callbacks, requestCode, url, urlParameters).execute();
    }

    /**
     * Runs in-process through DownloadTask, with no checksum check and no broadcasts; results come
     * back through callbacks tagged with requestCode.
     */
    public static void doDownload(DownloadTask.Callbacks callbacks, int requestCode, String url, String localFileName) {
        new DownloadTask(callbacks, requestCode, url, localFileName).execute();
    }

    public static void stopDownloadService(Context context) {
        // The package makes the service intent explicit, as startService/stopService require.
        final Intent intent = new Intent(DownloadService.ACTION);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        context.stopService(intent);
    }

    /**
     * DUMMY set to true makes the service skip networking and broadcast BROADCAST_DUMMY carrying
     * dummyData and both identifiers.
     */
    public static void doDownloadServiceDummy(Context context, int identifier, String identifierString, String dummyData) {
        final Intent intent = new Intent(DownloadService.ACTION);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra(DownloadService.IDENTIFIER, identifier);
        intent.putExtra(DownloadService.IDENTIFIER_STRING, identifierString);
        intent.putExtra(DownloadService.DUMMY_DATA, dummyData);
        intent.putExtra(DownloadService.DUMMY, true);
        context.startService(intent);
    }

    /**
     * checksum may be null; the service then neither skips an existing file nor verifies the
     * downloaded one.
     */
    public static void doDownloadService(Context context, int identifier, String identifierString, String remote, String local, String checksum) {
        final Intent intent = new Intent(DownloadService.ACTION);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra(DownloadService.IDENTIFIER, identifier);
        intent.putExtra(DownloadService.IDENTIFIER_STRING, identifierString);
        intent.putExtra(DownloadService.REMOTE, remote);
        intent.putExtra(DownloadService.LOCAL, local);
        intent.putExtra(DownloadService.CHECKSUM, checksum);
        context.startService(intent);
    }

    /**
     * Queues one service intent per remote, and the service handles them one after another in list
     * order. locals must have at least as many entries as remotes, and so must identifierStrings
     * and checksums when they are not null.
     */
    public static void doMultiDownloadService(Context context, int identifier, List<String> identifierStrings, List<String> remotes, List<String> locals, List<String> checksums) {
        int n = remotes.size();//To support "checksums" and "identifierStrings" being null
        for(int i = 0; i < n; i++) {
            final Intent intent = new Intent(DownloadService.ACTION);
            intent.addCategory(context.getPackageName());
            intent.setPackage(context.getPackageName());
            intent.putExtra(DownloadService.IDENTIFIER, identifier);
            if(identifierStrings != null) {
                intent.putExtra(DownloadService.IDENTIFIER_STRING, identifierStrings.get(i));
            }
            intent.putExtra(DownloadService.REMOTE, remotes.get(i));
            intent.putExtra(DownloadService.LOCAL, locals.get(i));
            if(checksums != null) {
                intent.putExtra(DownloadService.CHECKSUM, checksums.get(i));
            }
            context.startService(intent);
        }
    }
}
