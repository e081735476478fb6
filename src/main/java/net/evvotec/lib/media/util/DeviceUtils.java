/*
 * Static helpers that read device state and change activity behavior. The reads cover network
 * type, screen aspect ratio, rotation name, heap limits, and whether the device counts as a TV or
 * tablet. The changes cover requested orientation and the keep-screen-on flag. The tablet checks
 * are layered: isTablet reports a TV first, then either defers to isTabletLarge or tests smallest
 * width against 533 dp. lockDeviceOrientation uses that result, together with framework flags, to
 * choose landscape or portrait. Most methods return a fixed default, or do nothing, when given a
 * null context or activity.
 */
package net.evvotec.lib.media.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.androidquery.util.AQUtility;

import java.util.Locale;

import net.evvotec.lib.media.FrameworkManager;

public class DeviceUtils {

    /**
     * Returns "unknown" for a null context, for no active network, and for any type other than
     * Wi-Fi or mobile.
     */
    public static String getCurrentNetworkType(final Context context) {
        if (context == null)
            return "unknown";
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null)
            return "unknown";
        final int type = info.getType();
        return type == ConnectivityManager.TYPE_WIFI
                ? "wifi" : type == ConnectivityManager.TYPE_MOBILE
                ? "mobile" : "unknown";
    }

    /**
     * Builds the LayoutParams subclass that matches the view's parent type, so the params can be
     * applied to the view. A null view returns null. A parent of any other type, or no parent,
     * throws.
     */
    public static ViewGroup.LayoutParams getLayoutParamsBasedOnParent(final View view, final int width, final int height) throws IllegalArgumentException {
        if (view == null) {
            return null;
        }
        // Create layout parameters that match the parent container
        ViewGroup.LayoutParams layoutParams = null;
        final ViewParent parent = view.getParent();
        // Create layout param objects for the appropriate type of parent
        if(parent instanceof FrameLayout) {
            layoutParams = new FrameLayout.LayoutParams(width, height);
        } else if (parent instanceof RelativeLayout) {
            layoutParams = new RelativeLayout.LayoutParams(width, height);
        } else if (parent instanceof LinearLayout) {
            layoutParams = new LinearLayout.LayoutParams(width, height);
        }
        else {
            throw new IllegalArgumentException("The PARENT of a FrameLayout container used by the EvvotecMediaFramework must be a LinearLayout, FrameLayout, or RelativeLayout.  Please ensure that the container is inside one of these three supported view groups.");
        }
        return layoutParams;
    }

    /**
     * Divides the long side by the short side, so the result is at least 1 and does not depend on
     * orientation. For example, 1080x2340 gives about 2.17. A null owner gives 1.
     */
    public static float getScreenAspectRatio(final Activity owner) {
        if (owner == null) {
            return 1.0f;
        }
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics includes the system bars. On older APIs getMetrics excludes the
        // navigation bar, so a fixed 32 dp is added back when the hide-navigation bit of the UI
        // visibility flags is clear.
        if (Build.VERSION.SDK_INT >= 17) {
            owner.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            owner.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            final int uiOptions = owner.getWindow().getDecorView().getSystemUiVisibility();
            final int navigationBarFlag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            final boolean noneNavigationBar = (uiOptions & navigationBarFlag) == 0;
            if (noneNavigationBar) {
                final int navSize = 32;
                //noinspection PointlessArithmeticExpression
                displayMetrics.heightPixels += AQUtility.dip2pixel(owner, 1 * navSize);
            }
        }
        final float w  = displayMetrics.widthPixels;
        final float h  = displayMetrics.heightPixels;
        return w > h ? w / h : h / w;
    }

    /**
     * Maps the display rotation to a name. Rotation is measured from the display's natural
     * orientation, so ROTATION_0 is reported as "portrait" on every device. A null context or an
     * unknown value also gives "portrait".
     */
    public static final String getScreenOrientation(final Context context) {
        if (context == null) {
            return "portrait";
        }
        final WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final int c = manager.getDefaultDisplay().getRotation();
        switch (c) {
            case Surface.ROTATION_0 :
                return "portrait";
            case Surface.ROTATION_90 :
                return "landscape";
            case Surface.ROTATION_180 :
                return "reverse_portrait";
            case Surface.ROTATION_270 :
                return "reverse_landscape";
            default:
                return "portrait";
        }
    }

    /**
     * Maximum heap in MiB, with integer division truncating. For example, 268435456 bytes gives
     * 256.
     */
    public static int getVmHeapSize() {
        return ((int) (Runtime.getRuntime().maxMemory() / 1048576L));
    }

    /**
     * Unlike its neighbors, this method has no null guard; it reads the per-app memory class in MB
     * from ActivityManager.
     */
    public static int getVmMemorySizeClass(final Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    }

    /**
     * Returns true when smallest width is in [530, 550) with density 213 or 320. It also returns
     * true when smallest width is exactly 720 or 1080 with density 160.
     */
    public static boolean isAndroidTV(final Activity owner) {
        if (owner == null) {
            return false;
        }
        final Configuration config = owner.getResources().getConfiguration();
        final boolean isATvSW600dp = config.smallestScreenWidthDp >= 530 && config.smallestScreenWidthDp < 550;
        final boolean isATvSW720dp = config.smallestScreenWidthDp == 720;
        final boolean isATvSW1080dp = config.smallestScreenWidthDp == 1080;
        final DisplayMetrics dm = new DisplayMetrics();
        owner.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (isATvSW600dp && (dm.densityDpi == 213 || dm.densityDpi == 320)) {
            return true;
        }
        return (isATvSW720dp || isATvSW1080dp) && dm.densityDpi == 160;
    }

    /**
     * Compares the long-to-short ratio against 1.8. A 16:9 screen (about 1.78) gives false;
     * 1080x2340 (about 2.17) gives true.
     */
    public static boolean isFullViewDisplay(final Activity owner) {
        if (owner == null) {
            return false;
        }
        final float ratio = DeviceUtils.getScreenAspectRatio(owner);
        return ratio > 1.8f;
    }

    /**
     * Uses the framework's force-large-tablet flag to pick between the large-tablet test and the
     * smallest-width test.
     */
    public static boolean isTablet(final Activity owner) {
        return isTablet(owner, FrameworkManager.isForceUseLargeTablet());
    }

    /**
     * A TV counts as large. Otherwise the screen must fall in the xlarge size bucket and report
     * one of the listed densities.
     */
    public static boolean isTabletLarge(final Activity owner) {
        if (owner == null) {
            return false;
        }
        if (isAndroidTV(owner)) {
            return true;
        }
        boolean isTabSW600dp = false;
        final Configuration config = owner.getResources().getConfiguration();
        final int screenSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        final boolean isTabletBySize = screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        if (isTabletBySize) {
            DisplayMetrics dm = new DisplayMetrics();
            owner.getWindowManager().getDefaultDisplay().getMetrics(dm);
            if (dm.densityDpi == 160 || dm.densityDpi == 240 || dm.densityDpi == 213 || dm.densityDpi == 320) {
                isTabSW600dp = true;
            }
        }
        return isTabSW600dp;
    }

    /**
     * Needs smallest width from 533 to 767 dp and one of the listed densities. Unlike
     * isTabletLarge, it has no TV shortcut.
     */
    public static boolean isTabletSmall(final Activity owner) {
        if (owner == null) {
            return false;
        }
        boolean isTabSW550dp = false;
        final Configuration config = owner.getResources().getConfiguration();
        final boolean isSW550dp = config.smallestScreenWidthDp >= 533 && config.smallestScreenWidthDp < 768;
        if (isSW550dp) {
            DisplayMetrics dm = new DisplayMetrics();
            owner.getWindowManager().getDefaultDisplay().getMetrics(dm);
            if (dm.densityDpi == 160 || dm.densityDpi == 240 || dm.densityDpi == 213 || dm.densityDpi == 320 || dm.densityDpi == 480) {
                isTabSW550dp = true;
            }
        }
        return isTabSW550dp;
    }

    /**
     * The framework's force-portrait flag decides whether tablets are still locked to portrait.
     */
    public static void lockDeviceOrientation(final Activity owner) {
        lockDeviceOrientation(owner, FrameworkManager.isForceTabletUsePortraitLayout());
    }

    public static void lockDeviceOrientationLandscape(final Activity owner) {
        if (owner == null) {
            return;
        }
        // On API 18 and later, the user-landscape variant respects the user's rotation lock.
        // Earlier versions fall back to sensor landscape.
        if (Build.VERSION.SDK_INT >= 18) {
            owner.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        } else {
            owner.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    public static void lockDeviceOrientationPortrait(final Activity owner) {
        if (owner == null) {
            return;
        }
        // On API 18 and later, the user-portrait variant respects the user's rotation lock.
        // Earlier versions fall back to sensor portrait.
        if (Build.VERSION.SDK_INT >= 18) {
            owner.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        } else {
            owner.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    public static void setKeepScreenOn(final Activity owner, final boolean turnOn) {
        if (owner == null) {
            return;
        }
        if (turnOn) {
            owner.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            owner.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Matches the lowercased board against fixed names and the lowercased, trimmed model against
     * fixed substrings. Any other device gives false.
     */
    public static boolean supportHardwareDecoderMPEG2() {
        final String model = Build.MODEL.toLowerCase(Locale.US).trim();
        final String board = Build.BOARD.toLowerCase(Locale.US);
        return board.equals("msm8916") || board.equals("msm8939") ||
                model.contains("asus_ze550k") || model.contains("asus_z00l") || model.contains("asus_zc550k") ||
                model.contains("sm-a500f");
    }

    public static void unlockDeviceOrientation(final Activity owner) {
        if (owner == null) {
            return;
        }
        // Returns orientation to the user's system preference, undoing either lock method.
        owner.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    /**
     * Returns 1 for equal sides or any zero side, which also avoids dividing by zero. Otherwise
     * returns plain w/h with no normalization, so 720x1280 gives 0.5625.
     */
    public static float getAspectRatio(final float w, final float h) {
        if (w == h || w == 0 || h == 0) {
            return 1.0f;
        }
        return w / h;
    }

    /**
     * Checks run in order: a TV gives true; with forceLarge set, the result is isTabletLarge's;
     * otherwise smallest width must be at least 533 dp.
     */
    public static boolean isTablet(final Activity owner, final boolean forceLarge) {
        if (owner == null) {
            return false;
        }
        if (isAndroidTV(owner)) {
            return true;
        }
        if (forceLarge) {
            return isTabletLarge(owner);
        }
        final Configuration config = owner.getResources().getConfiguration();
        final boolean isTabletBySW = config.smallestScreenWidthDp >= 533;
        return isTabletBySW;
    }

    public static void lockDeviceOrientation(final Activity owner, final boolean isForcePortrait) {
        if (owner == null) {
            return;
        }
        // Calls the one-argument isTablet, so the force-large-tablet flag also applies here.
        // Setting isForcePortrait sends tablets to portrait as well.
        if (DeviceUtils.isTablet(owner) && !isForcePortrait) {
            DeviceUtils.lockDeviceOrientationLandscape(owner);
        } else {
            DeviceUtils.lockDeviceOrientationPortrait(owner);
        }
    }
}
