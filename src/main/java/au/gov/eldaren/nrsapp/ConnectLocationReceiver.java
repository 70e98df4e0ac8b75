/*
 * Receives location updates, logs each one with a timestamp and reports its coordinates to the
 * notification server. newLocation reads the device location id from default shared preferences
 * and, for a non-null location, logs it, then hands the id and location to
 * sendLocationToNotificationServer. The network call is a signed GET made through
 * NotificationServerClient on a new background thread per update. Nothing is sent while the
 * preference is missing or empty.
 */
package au.gov.eldaren.nrsapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import au.gov.eldaren.nrsapp.common.android.location.LocationFormatUtils;
import au.gov.eldaren.nrsapp.common.android.location.LocationReceiver;
import au.gov.eldaren.nrsapp.fcm.NotificationServerClient;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

public class ConnectLocationReceiver extends LocationReceiver {

	private static final String TAG = "ConnectLocationReceiver";

	@Override
	public void newLocation(Context context, Location location) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		if (location != null) {
			// send location update to server
			logNewLocation(context, location);
			// The preference defaults to an empty string, which the sender treats as not
			// registered and skips.
			sendLocationToNotificationServer(preferences.getString("pref_devicelocationid", ""), location);
		}
	}

	private void sendLocationToNotificationServer(final String deviceLocationId, final Location location) {
		// Without a device location id the server has nothing to attach the coordinates to, so the
		// update is dropped silently.
		if (!TextUtils.isEmpty(deviceLocationId)) {
			// Each update starts its own thread so the network request stays off the calling
			// thread; failures are only printed and nothing is retried.
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("devicelocationid", deviceLocationId));
					// Coordinates go as decimal strings from String.valueOf, for example latitude
					// -33.86 becomes "-33.86".
					params.add(new BasicNameValuePair("latitude", String.valueOf(location.getLatitude())));
					params.add(new BasicNameValuePair("longitude", String.valueOf(location.getLongitude())));
					try {
						NotificationServerClient client = new NotificationServerClient();

						HttpResponse response = client.performSignedGet(
								"http://notifications.example/EIPRUtilService.svc/devicelocationupdate",
								params);
						// Only the response status line is logged; the response body is not read.
						Log.d(TAG, response.getStatusLine().toString());
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}}).start();
		}
	}

	private void logNewLocation(Context context, final Location location) {
		if (location != null) {

			String formatedAccuracy = LocationFormatUtils.formatAccuracy(
					String.valueOf(location.getAccuracy()), context);
            String formatedLocation = LocationFormatUtils.formatLatLng(
                    location.getLatitude(), location.getLongitude(),
                    formatedAccuracy);

			// Local wall-clock time in day/month/year order, with a 12-hour clock from "hh".
			CharSequence sdf = DateFormat.format("dd/MM/yyyy,  hh:mm:ss",
					System.currentTimeMillis());
            String msg = sdf + ": " + formatedLocation;

            Log.d(TAG, "received new location:" + msg);
        } else {
            Log.d(TAG, "no location available");
        }
	}

}
