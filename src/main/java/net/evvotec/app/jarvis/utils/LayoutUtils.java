package net.evvotec.app.jarvis.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class LayoutUtils {

    /**
     * Converts dp to whole pixels with the device's screen density, rounding to the nearest pixel.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Width of the activity's display in pixels.
     */
    public static int getScreenWidthPixel(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }
}
