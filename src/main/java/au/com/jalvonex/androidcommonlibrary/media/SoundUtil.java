/*
 * Plays a raw resource once as a Ringtone, looked up by its resource id.
 */
package au.com.jalvonex.androidcommonlibrary.media;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

public class SoundUtil {
	public static void playSoundInRaw(Context context, int id){
		Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + id);
		Ringtone ringTone = RingtoneManager.getRingtone(context, uri);
		ringTone.play();
	}
}
