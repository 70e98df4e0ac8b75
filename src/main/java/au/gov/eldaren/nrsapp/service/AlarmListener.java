/*
 * Schedules and cancels the repeating alarm behind the cwac-wakeful WakefulIntentService, and
 * names the work each alarm sends. The library calls scheduleAlarms to set or cancel alarms,
 * sendWakefulWork when an alarm fires, and getMaxAge to judge when alarms need setting again.
 */
package au.gov.eldaren.nrsapp.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;

import au.gov.eldaren.nrsapp.R;
import au.gov.eldaren.nrsapp.common.android.service.LocationAlarmService;

import com.commonsware.cwac.wakeful.WakefulIntentService;

public class AlarmListener implements WakefulIntentService.AlarmListener {

	private static final String TAG = "AlarmListener";
	private static final boolean LOG = true;

	public void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context cxt) {

		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(cxt);

		int updateInterval = sharedPref.getInt("update_interval", 30);

		long currentTime = System.currentTimeMillis();
		// The update_interval preference is in minutes and defaults to 30, which gives 30 × 60 ×
		// 1000 = 1,800,000 ms between alarms; relTime is used only in the log message.
		long delta = updateInterval * 60 * 1000L; // Minutes to millis

		CharSequence relTime = DateUtils.getRelativeTimeSpanString(
				currentTime + delta, currentTime, DateUtils.MINUTE_IN_MILLIS);
		if (LOG) {
			Log.d(TAG, "Setting alarm to trigger " + relTime);
		}

		// Alarms repeat only while the notifications preference is on. The first one fires about
		// one minute later on the elapsed-time clock, which wakes the device and ignores changes
		// to the wall clock.
		if (sharedPref.getBoolean(
				cxt.getString(R.string.use_notifications_uri), false)) {
			/*
			 * setInexactRepeating allows Android to optimize the energy
			 * consumption
			 */
			mgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + (1000 * 60 * 1),
					delta, pi);
			if (LOG) {
				Log.d(TAG, "Alarm started!");
			}

		} else {
			if (LOG) {
				Log.d(TAG, "cancelling alarms (disabled in preferences)");
			}
			// Turning the preference off also removes any alarms set earlier.
			WakefulIntentService.cancelAlarms(cxt);
		}
	}

	/**
	 * Each alarm starts LocationAlarmService through the wakeful helper, tagged with the
	 * location-alarm category extra.
	 */
	public void sendWakefulWork(Context cxt) {
		WakefulIntentService.sendWakefulWork(cxt, new Intent(cxt,
				LocationAlarmService.class).putExtra("category",
				"au.gov.eldaren.nrsapp.C2DM.CATEGORY_LOCATION_ALARM"));
	}

	/**
	 * 600,000 ms is ten minutes.
	 */
	public long getMaxAge() {
		return 600000L;
	}
}
