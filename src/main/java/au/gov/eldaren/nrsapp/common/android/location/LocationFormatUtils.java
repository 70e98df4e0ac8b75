/*
 * Turns Android Address objects, coordinates and accuracy strings into display text.
 */
package au.gov.eldaren.nrsapp.common.android.location;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;

public class LocationFormatUtils {

    private static final String LINE_BREAK = "\n";
    private static final String COMMA = ",";
    private static final String SPACE = " ";
    private static final String ACCURATE_TO = "accurate to %s metres";

    public static String formatAddress(Address address, boolean includeLineBreaks) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (i > 0) {
                if (includeLineBreaks) {
                    builder.append(LINE_BREAK);
                } else {
                    builder.append(SPACE);
                }
            }
            builder.append(address.getAddressLine(i));
        }
        return builder.toString();
    }

    /**
     * Example: -33.5, 151.2 and accurate to 20 metres give -33.5, 151.2, accurate to 20 metres. A
     * null or empty accuracy drops the trailing part.
     */
    public static String formatLatLng(double latitude, double longitude, String accuracy) {
        StringBuilder builder = new StringBuilder();
        builder.append(latitude);
        builder.append(COMMA);
        builder.append(SPACE);
        builder.append(longitude);

        if (!TextUtils.isEmpty(accuracy)) {
            builder.append(COMMA);
            builder.append(SPACE);
            builder.append(accuracy);
        }
        return builder.toString();
    }

    /**
     * Example: 20 gives accurate to 20 metres, and null or empty gives an empty string; context is
     * not read.
     */
    public static String formatAccuracy(String accuracy, Context context) {
        if (TextUtils.isEmpty(accuracy)) {
            return "";
        }
        return String.format(ACCURATE_TO, accuracy);
    }
}
