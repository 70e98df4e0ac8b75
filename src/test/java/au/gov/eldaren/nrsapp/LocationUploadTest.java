/*
 * Runs the app's periodic location upload end to end under Robolectric. It covers the preference
 * that turns uploading on, the repeating alarm, the poller service that reports a fix, and the
 * HTTP GET that StandIns reads back from the web service's records. Robolectric only records which
 * services the app asks to start. The helpers therefore run each one by hand, feed the location
 * manager a simulated fix, and idle the main looper until the upload is seen. setUp grants fine
 * location and enables both GPS and network providers before each test.
 */
package au.gov.eldaren.nrsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;

import au.gov.eldaren.nrsapp.common.android.location.LocationPollerService;
import au.gov.eldaren.nrsapp.common.android.service.LocationAlarmService;
import au.gov.eldaren.nrsapp.activity.MainMenuActivity;
import au.gov.eldaren.nrsapp.activity.RegistrationActivity;

/** Periodic upload: the setting, the alarm, LocationAlarmService's poll, ConnectLocationReceiver's signed GET. */
@RunWith(RobolectricTestRunner.class)
public class LocationUploadTest {
	private Application app;
	private ShadowAlarmManager alarms;
	private ShadowLocationManager locationManager;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	/**
	 * Writes the on/off preference under the key from R.string.use_notifications_uri, plus the
	 * device id the upload must carry. commit() writes synchronously, so the activity built next
	 * reads these values.
	 */
	private void setting(boolean on) {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.use_notifications_uri), on)
				.putString("pref_devicelocationid", "device-42").commit();
	}

	/** Runs the service the app last started, as the system would. */
	private Intent nextService(Class<?> type) throws InterruptedException {
		Intent started = null;
		// Up to 100 rounds of idling and a 50 ms sleep, about five seconds, for the app to request
		// a service; the assertion then checks it is the expected class.
		for (int i = 0; i < 100 && started == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(app).getNextStartedService();
			if (started == null) {
				Thread.sleep(50);
			}
		}
		assertEquals(type.getName(), started.getComponent().getClassName());
		return started;
	}

	/** Runs the poll LocationPoller started, with the device reporting the given fix. */
	private void poll(double latitude) throws InterruptedException {
		Robolectric.buildService(LocationPollerService.class, nextService(LocationPollerService.class)).create().startCommand(0, 1);
		// Waits up to about two seconds (100 × 20 ms) for the poller to register a network
		// listener, so the simulated fix has someone to reach.
		for (int i = 0; i < 100 && locationManager.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty(); i++) {
			Thread.sleep(20);
		}
		// The same fix, stamped with the current time, goes to both providers. Only the latitude
		// differs between polls, so each upload can be told apart.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(149.13);
		fix.setTime(System.currentTimeMillis());
		locationManager.simulateLocation(fix);
		locationManager.simulateLocation(LocationManager.NETWORK_PROVIDER, fix);
		// About one second of idling lets the poller deliver the fix and start the upload.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** The signed request the stand-in recorded for the fix (DefaultHttpClient answers a challenge first). */
	private static JSONObject awaitUpload(String latitude) {
		// Each await returns a record not returned before, so repeated calls walk forward until
		// one carries authorization.
		JSONObject record = StandIns.awaitWebService("latitude=" + latitude);
		while (record.isNull("authorization")) {
			record = StandIns.awaitWebService("latitude=" + latitude);
		}
		return record;
	}

	@Test
	public void mainMenuSchedulesTheAlarmWhoseTickUploadsTheFix() throws Exception {
		// mark() drops records from earlier runs, so only this test's uploads can match.
		StandIns.mark();
		setting(true);
		Robolectric.buildActivity(MainMenuActivity.class).setup();
		// The menu polls once at once.
		poll(-35.28);
		// The menu's first poll must produce an upload for -35.28 before the alarm is examined.
		awaitUpload("-35.28");

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		// 30 * 60 * 1000 = 1,800,000 ms, a half-hour repeat.
		assertEquals(30 * 60 * 1000L, alarm.interval);
		// Sending the PendingIntent stands for the alarm firing. It asks for LocationAlarmService,
		// which is run by hand, and the poll that follows reports a different latitude.
		alarm.operation.send();
		Robolectric.buildService(LocationAlarmService.class, nextService(LocationAlarmService.class)).create().startCommand(0, 1);
		poll(-33.86);

		JSONObject record = awaitUpload("-33.86");
		assertEquals("GET", record.getString("method"));
		assertTrue(record.getString("path").contains("/EIPRUtilService.svc/devicelocationupdate"));
		assertTrue(record.getString("query").contains("devicelocationid=device-42"));
		assertTrue(record.getString("query").contains("longitude=149.13"));
		// The upload that finally counts must carry a Basic authorization header.
		assertTrue(record.getString("authorization").startsWith("Basic "));
	}

	@Test
	public void registrationButtonTurnsTheSettingAndItsAlarmsOnAndOff() {
		RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		Button onButton = (Button) activity.findViewById(R.id.onButton);
		// With no preference written yet, the button shows OFF.
		assertEquals("OFF", onButton.getText().toString());

		onButton.performClick();
		assertEquals("ON", onButton.getText().toString());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.use_notifications_uri), false));
		// Turning uploading on schedules exactly one alarm; turning it off below clears them all.
		assertEquals(1, alarms.getScheduledAlarms().size());

		onButton.performClick();
		assertEquals("OFF", onButton.getText().toString());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.use_notifications_uri), true));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
