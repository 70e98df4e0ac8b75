package au.gov.eldaren.nrsapp.common.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

/**
 * Receives the ACTION_NEW_LOCATION broadcast of LocationPollerService and hands its
 * EXTRA_LOCATION (null when no fix was found) to newLocation.
 */
public abstract class LocationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Location location = (Location) intent.getParcelableExtra(LocationPoller.EXTRA_LOCATION);
        newLocation(context, location);
    }

    /**
     * Called with each polled location, which may be null.
     */
    public abstract void newLocation(Context context, Location location);
}
