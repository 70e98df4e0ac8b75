/*
 * Vibrates the device once for duration milliseconds through the system Vibrator service.
 */
package au.com.jalvonex.androidcommonlibrary.media;

import android.content.Context;
import android.os.Vibrator;

public class VibrationUtil {
	public static void vibrate(Context context, int duration){
		Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(duration);
	}
}
