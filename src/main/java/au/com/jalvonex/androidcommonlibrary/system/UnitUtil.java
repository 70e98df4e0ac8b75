/*
 * Converts between dp and pixels, builds a text report of the screen metrics, and finds the
 * largest text size that fits a box. Every conversion reads Resources.getSystem() display metrics
 * rather than a Context's metrics. The font-fitting overload that takes a Context loads a Typeface
 * through FontUtil and then calls the Typeface version.
 */
package au.com.jalvonex.androidcommonlibrary.system;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import au.com.jalvonex.androidcommonlibrary.uicomponent.FontUtil;

/**
 * 尺寸工具类
 */
public class UnitUtil {
    private static final String TAG = "UnitUtil" ;

    //DP转PX
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

        // The int cast cuts off the fraction: 3 dp at density 1.5 gives 4.5, which becomes 4 px.
        int px = (int)(dp * displayMetrics.density);
        return px;
    }

    //PX转DP
    public static int pxToDp(int px) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

        // The division also truncates: 5 px at density 2 gives 2 dp.
        int dp = (int)(px / displayMetrics.density);
        return dp;
    }

    //取得设备的尺寸信息
    public static String getDisplayMetricsInfo() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        StringBuilder sb = new StringBuilder();
        sb.append("=========DisplayMetricsInfo Start=========");

        // width/xdpi and height/ydpi are physical inches, and the diagonal follows from
        // Pythagoras. At 480 dpi, 1080 px is 2.25 in and 1920 px is 4 in, so the diagonal is
        // sqrt(5.0625 + 16), about 4.59 in.
        double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
        double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        String sScreen = String.format("Screen[%s][%s,%s]", screenInches, metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);
        sb.append("\n" + sScreen);

        String sScale = String.format("Scale[%s]", metrics.density);
        sb.append("\n" + sScale);

        String sPixels = String.format("px[%s,%s]", metrics.widthPixels, metrics.heightPixels);
        sb.append("\n" + sPixels);

        String sPixelDP = String.format("dp[%s,%s]", metrics.widthPixels / metrics.density, metrics.heightPixels / metrics.density);
        sb.append("\n" + sPixelDP);

        String densityName = "";
        // Density values not listed here, such as xxhdpi, leave the name empty.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                densityName = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                densityName = "mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                densityName = "hdpi";
                break;
            case DisplayMetrics.DENSITY_TV:
                densityName = "tvdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                densityName = "xhdpi";
                break;
        }
        String density = String.format("%s", densityName);
        sb.append("\n" + density);

        sb.append("\n=========DisplayMetricsInfo End=========");

        return sb.toString();
    }

    //字体是否能够显示在指定的区域里面
    public static int getMaxFontSizeThatCanFit(String str, int maxWidth, int maxHeight, final int maxFontSize, Typeface typeFace) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeFace);
        // Starts at maxFontSize and lowers the size by 1 until the text's tight bounds fit both
        // limits. If the text already fits, maxFontSize is returned unchanged, and an empty string
        // fits at once.
        int curFontSize = maxFontSize;
        paint.setTextSize(curFontSize);
        Rect bounds = new Rect();
        int numChars = str.length();
        paint.getTextBounds(str, 0, numChars, bounds);
        while (bounds.width() > maxWidth || bounds.height() > maxHeight) {
            curFontSize = curFontSize - 1;
            paint.setTextSize(curFontSize);
            paint.getTextBounds(str, 0, numChars, bounds);
        }
        return curFontSize;
    }

    //字体是否能够显示在指定的区域里面
    public static int getMaxFontSizeThatCanFit(String str, int maxWidth, int maxHeight, final int maxFontSize, Context context, String sFileName) {
        // The typeface comes from sFileName through FontUtil, and the measuring is done by the
        // Typeface overload.
        Typeface typeFace = FontUtil.getFont(context, sFileName);
        return getMaxFontSizeThatCanFit(str, maxWidth, maxHeight, maxFontSize, typeFace);
    }
}
