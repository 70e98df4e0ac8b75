package au.gov.eldaren.nrsapp.common.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

public class LocationUtils {
    /**
     * 1000 * 60 * 2 = 120000 ms.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    /**
     * @param latitude  double of LatLng
     * @param longitude double of LatLng
     * @return Object LatLng. New LatLng object for parameters.
     */
    public static LatLng getPoint(double latitude, double longitude) {
        return new LatLng(latitude, longitude);
    }

    /**
     * True when either the GPS or the network provider is enabled.
     */
    public static boolean providerEnabled(LocationManager locationManager, Context context) {
        if (isGPSEnabled(locationManager)) {
            return true;
        } else if (isNetworkEnabled(locationManager)) {
            return true;
        }
        return false;
    }

    /**
     * Checks if Network Location Provider is enabled
     *
     * @param locMgr Android LocationManager instance to use
     * @return boolean true if enabled
     */
    static boolean isNetworkEnabled(LocationManager locMgr) {
        boolean isNetworkEnabled;
        try {
            // Any exception from the query counts as disabled.
            isNetworkEnabled = locMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        } catch (Exception ex) {
            isNetworkEnabled = false;
        }
        return isNetworkEnabled;
    }

    /**
     * Checks if GPS Location Provider is enabled
     *
     * @param locMgr Android LocationManager instance to use
     * @return boolean true if enabled
     */
    static boolean isGPSEnabled(LocationManager locMgr) {
        boolean isGpsEnabled;
        try {
            isGpsEnabled = locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);

        } catch (Exception ex) {
            isGpsEnabled = false;
        }
        return isGpsEnabled;
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param location            The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the new one
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        final long timeDelta = location.getTime() - currentBestLocation.getTime();
        final boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        final boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        final boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the new location
        if (isSignificantlyNewer) {
            return true;
            // If the new location is more than two minutes older, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        final int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        final boolean isLessAccurate = accuracyDelta > 0;
        final boolean isMoreAccurate = accuracyDelta < 0;
        // More than 200 m worse counts as significantly less accurate.
        final boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        final boolean isFromSameProvider = isSameProvider(location.getProvider(),
                currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether two providers are the same
     */
    private static boolean isSameProvider(String provider1, String provider2) {
        // A null provider matches only another null.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }
}
