package au.com.jalvonex.androidcommonlibrary.map;

public class MapUtil {

    /**
     * Calculates the zoom level of the map based on the screen size and the service radius.
     * @param widthInPixel width of the map in pixels
     * @param widthInMeter width of the map in meters
     * @return the zoom level (base-2 logarithm of the scale)
     */
    public static float calculateZoomLevel(int widthInPixel, int widthInMeter){
        final double metersPerLongitude = 40075004; // Equator circumference: 40075.004 km

        // The number of pixels the whole equator would span at this scale.
        float metersPer256LengthTile = widthInPixel * (float)metersPerLongitude / widthInMeter;
        float zoom = (float)(Math.log(metersPer256LengthTile / 512) / Math.log(2));
        return zoom;
    }
}
