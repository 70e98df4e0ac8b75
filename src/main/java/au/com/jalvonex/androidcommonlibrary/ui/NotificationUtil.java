/*
 * Each show method builds a Notification.Builder through getBuilder, adds its own options
 * (ongoing, auto-cancel and default sound or vibration, or a progress bar), then posts it through
 * notify under notificationId. Posting again with the same id replaces the shown notice, and
 * hideNotification cancels it by that id. On API 26 and above, getBuilder first registers
 * CHANNEL_ID, named after the app's label, with high importance.
 */
package au.com.jalvonex.androidcommonlibrary.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import au.com.jalvonex.androidcommonlibrary.io.FileUtil;

/**
 * Posts and cancels status bar notifications. The three texts are in the order title, text, ticker.
 */
public class NotificationUtil {
	/**
	 * Every notice posted here uses this one channel on API 26 and above.
	 */
	public static final String CHANNEL_ID = "au.com.jalvonex.androidcommonlibrary.notification";

	public static void showNotification(Context context, String contentTitle, String contentText, String tickerText,
			int iconResId, int notificationId, Intent contentIntent, boolean isOngoingEvent, boolean isAutoCancel,
			boolean isPlayDefaultSound, boolean isUseDefaultVibrator) {
		Notification.Builder builder = getBuilder(context, contentTitle, contentText, tickerText, iconResId,
				notificationId, contentIntent);
		builder.setOngoing(isOngoingEvent);
		builder.setAutoCancel(isAutoCancel);
		// The bit mask starts empty. For example, sound and vibrate both true give DEFAULT_SOUND |
		// DEFAULT_VIBRATE, and both false leave 0, so the notice uses no default sound or
		// vibration.
		int defaults = 0;
		if (isPlayDefaultSound) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (isUseDefaultVibrator) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		builder.setDefaults(defaults);
		notify(context, notificationId, builder);
	}

	public static void showProgressNotification(Context context, String contentTitle, String contentText,
			String tickerText, int iconResId, int notificationId, Intent contentIntent, int max, int progress) {
		Notification.Builder builder = getBuilder(context, contentTitle, contentText, tickerText, iconResId,
				notificationId, contentIntent);
		builder.setProgress(max, progress, false);
		// While progress is below max the notice is ongoing and cannot be swiped away. For
		// example, 40 of 100 stays ongoing, and 100 of 100 does not.
		builder.setOngoing(progress < max);
		notify(context, notificationId, builder);
	}

	/**
	 * Progress in bytes; max -1 (size unknown) gives an indeterminate bar.
	 */
	public static void showDownloadProgressNotification(Context context, String contentTitle, String contentText,
			int iconResId, int notificationId, Intent contentIntent, int max, int progress) {
		Notification.Builder builder = getBuilder(context, contentTitle, contentText, null, iconResId,
				notificationId, contentIntent);
		// Any negative max takes this branch, not only -1. Content info then shows only the bytes
		// so far, and the notice stays ongoing because no end can be detected.
		if (max < 0) {
			builder.setProgress(0, 0, true);
			builder.setContentInfo(FileUtil.getSizeString(progress));
			builder.setOngoing(true);
		} else {
			builder.setProgress(max, progress, false);
			// For example, progress and max become two size strings from FileUtil.getSizeString,
			// joined as "progress/max".
			builder.setContentInfo(FileUtil.getSizeString(progress) + "/" + FileUtil.getSizeString(max));
			builder.setOngoing(progress < max);
		}
		notify(context, notificationId, builder);
	}

	/**
	 * Cancels only a notice posted under this same id.
	 */
	public static void hideNotification(Context context, int notificationId) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(notificationId);
	}

	private static Notification.Builder getBuilder(Context context, String contentTitle, String contentText,
			String tickerText, int iconResId, int notificationId, Intent contentIntent) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
			// The channel is created on every build, before the builder refers to CHANNEL_ID.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name,
					NotificationManager.IMPORTANCE_HIGH));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(iconResId);
		builder.setContentTitle(contentTitle);
		builder.setContentText(contentText);
		if (tickerText != null) {
			builder.setTicker(tickerText);
		}
		// The notification id doubles as the request code, so notices with different ids keep
		// separate pending intents and do not overwrite each other's.
		if (contentIntent != null) {
			// The intent's extras change from one notice to the next, so the pending intent is updated.
			builder.setContentIntent(PendingIntent.getActivity(context, notificationId, contentIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		return builder;
	}

	private static void notify(Context context, int notificationId, Notification.Builder builder) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(notificationId, builder.build());
	}
}
