/*
 * Runs as a wakeful intent service whose work asks the location poller for a fix. It sends
 * LocationPoller a broadcast carrying a result category, a last-known-only flag and a timeout. The
 * static helper can also be called directly from any context to request a one-off fix.
 */
package au.gov.eldaren.nrsapp.common.android.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import au.gov.eldaren.nrsapp.common.android.location.LocationPoller;

import com.commonsware.cwac.wakeful.WakefulIntentService;

public class LocationAlarmService extends WakefulIntentService{

	private static final String TAG = "LocationAlarmService";

	public LocationAlarmService(){
		super("LocationAlarmService");

	}


	@Override
	protected void doWakefulWork(Intent intent) {

		// Stays empty only for a null intent; with an intent lacking the extra, getStringExtra
		// gives null and that null is passed on as the category.
		String category = "";

		if(intent != null){

			category = intent.getStringExtra("category");
		}

		// Alarm-driven requests always ask for a fresh fix rather than only the last known one,
		// with a timeout value of 15000.
		startLocationService(this,category, false, 15000);
	}
	
	public static void startLocationService(Context context,String category, boolean onlyLastKnown,int timeout){
		final Intent broadcast = new Intent(context, LocationPoller.class);
		Log.d(TAG, "startLocationService mIntentCategory:" + category);
		Log.d(TAG, "startLocationService mOnlyLastKnown:" + onlyLastKnown);
		
		broadcast.putExtra("com.everybodyallthetime.android.location.EXTRA_RESULT_CATEGORY", category);
		broadcast.putExtra("com.everybodyallthetime.android.location.EXTRA_LASTKNOWN", onlyLastKnown);
		broadcast.putExtra("com.everybodyallthetime.android.location.EXTRA_TIMEOUT", timeout);
		context.sendBroadcast(broadcast);

	}
	

}
