package com.commonsware.cwac.wakeful;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Part of the cwac-wakeful stand-in (see WakefulIntentService): the receiver of the scheduled
 * alarm. It makes the AlarmListener class named in the alarm intent and lets it send its wakeful
 * work.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctxt, Intent intent) {
		String name = intent.getStringExtra(WakefulIntentService.EXTRA_LISTENER);
		try {
			WakefulIntentService.AlarmListener listener =
					(WakefulIntentService.AlarmListener) Class.forName(name).newInstance();
			listener.sendWakefulWork(ctxt);
		} catch (Exception e) {
			Log.e("AlarmReceiver", "cannot run alarm listener " + name, e);
		}
	}
}
