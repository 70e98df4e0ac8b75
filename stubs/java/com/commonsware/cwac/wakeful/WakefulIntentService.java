package com.commonsware.cwac.wakeful;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Stand-in for CommonsWare's cwac-wakeful WakefulIntentService (not served by any Maven
 * repository), written from this project's callers. An IntentService whose work runs while a
 * static partial wake lock is held, plus alarm scheduling through an AlarmListener: the alarm
 * fires AlarmReceiver, which asks the listener to send its wakeful work.
 */
public abstract class WakefulIntentService extends IntentService {
	static final String NAME = "com.commonsware.cwac.wakeful.WakefulIntentService";
	static final String EXTRA_LISTENER = "com.commonsware.cwac.wakeful.LISTENER";
	private static volatile PowerManager.WakeLock lockStatic = null;

	/**
	 * Schedules, runs and reports the age of the app's alarms.
	 */
	public interface AlarmListener {
		void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context ctxt);

		void sendWakefulWork(Context ctxt);

		long getMaxAge();
	}

	public WakefulIntentService(String name) {
		super(name);
		setIntentRedelivery(true);
	}

	/**
	 * The work to do while the wake lock is held; runs on the service's worker thread.
	 */
	protected abstract void doWakefulWork(Intent intent);

	synchronized private static PowerManager.WakeLock getLock(Context context) {
		if (lockStatic == null) {
			PowerManager mgr = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, NAME);
			lockStatic.setReferenceCounted(true);
		}
		return lockStatic;
	}

	/**
	 * Takes the wake lock and starts the service the intent names; the service releases the lock
	 * when doWakefulWork returns.
	 */
	public static void sendWakefulWork(Context ctxt, Intent i) {
		getLock(ctxt).acquire();
		ctxt.startService(i);
	}

	/**
	 * Lets the listener set its alarms on AlarmManager with a PendingIntent to AlarmReceiver.
	 * Without force, alarms already set are left as they are.
	 */
	public static void scheduleAlarms(AlarmListener listener, Context ctxt, boolean force) {
		if (!force && alarmIntent(ctxt, listener, PendingIntent.FLAG_NO_CREATE) != null) {
			return;
		}
		AlarmManager mgr = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);
		listener.scheduleAlarms(mgr, alarmIntent(ctxt, listener, PendingIntent.FLAG_UPDATE_CURRENT), ctxt);
	}

	/**
	 * Cancels the alarms scheduleAlarms set.
	 */
	public static void cancelAlarms(Context ctxt) {
		PendingIntent pi = alarmIntent(ctxt, null, PendingIntent.FLAG_NO_CREATE);
		if (pi != null) {
			AlarmManager mgr = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);
			mgr.cancel(pi);
			pi.cancel();
		}
	}

	private static PendingIntent alarmIntent(Context ctxt, AlarmListener listener, int flags) {
		Intent i = new Intent(ctxt, AlarmReceiver.class);
		if (listener != null) {
			i.putExtra(EXTRA_LISTENER, listener.getClass().getName());
		}
		return PendingIntent.getBroadcast(ctxt, 0, i, flags | PendingIntent.FLAG_IMMUTABLE);
	}

	@Override
	final protected void onHandleIntent(Intent intent) {
		try {
			doWakefulWork(intent);
		} finally {
			PowerManager.WakeLock lock = getLock(this.getApplicationContext());
			if (lock.isHeld()) {
				lock.release();
			}
		}
	}
}
