/*
 * Broadcast entry point for a location poll. onReceive hands the received intent, extras included,
 * to LocationPollerService.requestLocation, which takes the wake lock and starts the service. The
 * constants name the request extras the service reads, and also the result action and location
 * extra that it broadcasts.
 */
package au.gov.eldaren.nrsapp.common.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocationPoller extends BroadcastReceiver {
    final public static String EXTRA_RESULT_CATEGORY = "com.everybodyallthetime.android.location.EXTRA_RESULT_CATEGORY";
    final public static String EXTRA_LASTKNOWN = "com.everybodyallthetime.android.location.EXTRA_LASTKNOWN";
    final public static String EXTRA_TIMEOUT = "com.everybodyallthetime.android.location.EXTRA_TIMEOUT";
    final public static String EXTRA_ERROR = "com.commonsware.cwac.locpoll.EXTRA_ERROR";
    final public static String EXTRA_LOCATION = "com.everybodyallthetime.android.location.EXTRA_LOCATION";

    final public static String ACTION_NEW_LOCATION = "com.everybodyallthetime.android.ACTION_NEW_LOCATION";


    /**
     * <p>Call this to initiate a LocationPoller request
     * </p>
     * <p>
     * Args May contain:
     * - (String) com.everybodyallthetime.android.location.EXTRA_RESULT_CATEGORY'
     * - (boolean) com.everybodyallthetime.android.location.EXTRA_LASTKNOWN
     * - (int) com.everybodyallthetime.android.location.EXTRA_TIMEOUT
     * </p>
     */
    @Override
    public void onReceive(Context ctxt, Intent i) {
        // The received intent itself is reused, so its extras reach the service unchanged.
        LocationPollerService.requestLocation(ctxt, i);
    }
}
