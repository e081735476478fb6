/*
 * Static helpers for an Android app: dialogs, toasts and snackbars; network and Wi-Fi DHCP
 * queries; sorting the device into phone, tablet or TV, which then picks the orientation lock;
 * date parsing and formatting with Thai Buddhist-era years; a per-installation ID file; and JPEG
 * rotation and scaling. The only mutable state is the cached installation ID, which the
 * synchronized getAppInstallationId fills once. Dates exchanged as text go through
 * parseStdDateTime and formatXmlDate in a fixed GMT+07:00 zone. Many string-based formatters call
 * parseStdDateTime, which yields the current time on bad input. Many methods catch exceptions and
 * pass them to logError rather than throwing.
 */
package net.evvotec.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import net.evvotec.app.dltvelearning.Globals;
import net.evvotec.app.dltvelearning.R;
import net.evvotec.widget.AlertDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static. The class holds no per-instance state, and only sInstallID changes after
 * class load.
 */
public class Utils {
	public static final String TAG = "Utils";
	/**
	 * File name, inside the app's internal files directory, under which the generated installation
	 * ID is stored as plain text.
	 */
	private static final String INSTALLATION_UUID = "INSTALLATION_UUID";
	public static final String FORMATED_XML_DATE = "yyyy-MM-dd";
	/**
	 * Pattern for date-time text that parseStdDateTime reads and formatXmlDate writes, always with
	 * XML_TIME_ZONE applied.
	 */
	public static final String FORMATED_XML_DATETIME = "yyyy-MM-dd HH:mm:ss";

	/**
	 * A fixed offset with no daylight-saving rules. It applies only to the parse and format
	 * methods that set it; the display formatters further down use the device's default zone.
	 */
	public static final TimeZone XML_TIME_ZONE = TimeZone.getTimeZone("GMT+07:00");

	public static final String FORMAT_YEAR_YYYY = "yyyy";
	/**
	 * formatYear compares its argument against this value only; any other string, including
	 * FORMAT_YEAR_YYYY, yields the full four-digit year.
	 */
	public static final String FORMAT_YEAR_YY = "yy";
	/**
	 * parseEnglishDate tries this two-digit-year pattern first and falls back to the four-digit
	 * one.
	 */
	public static final String FORMAT_SHORT_DATE_YY = "EEE d MMM yy";
	public static final String FORMAT_SHORT_DATE_YYYY = "EEE d MMM yyyy";

	public static final String FORMAT_TIME = "HH:mm";

	/**
	 * Filled on the first getAppInstallationId call and reused afterwards; reads and writes happen
	 * under the class lock because that method is static synchronized.
	 */
	private static String sInstallID = null;

	/**
	 * Passed by isTablet(Activity), so the one-argument tablet check uses the xlarge-layout rule
	 * of isTabletLarge instead of the 533dp width rule.
	 */
	public static final boolean FORCE_USE_LARGE_TABLET = true;
	public static final boolean FORCE_TABLET_USE_PORTRAIT_LAYOUT = false;

	/**
	 * Shows the dialog under the fragment tag "alert". Failures, such as a fragment transaction
	 * the manager refuses, are logged and not thrown.
	 */
	@SuppressWarnings("unused")
	public static void showAlertDialog(FragmentActivity activity, int title, int message) {
		try {
			AlertDialogFragment.Companion.newInstance(title, message).show(activity.getSupportFragmentManager(), "alert");
		} catch (Exception e) {
			Utils.logError(TAG, e);
		}
	}

	@SuppressWarnings("unused")
	public static void showAlertDialog(FragmentActivity activity, int title, String message) {
		try {
			AlertDialogFragment.Companion.newInstance(title, message).show(activity.getSupportFragmentManager(), "alert");
		} catch (Exception e) {
			Utils.logError(TAG, e);
		}
	}

	/**
	 * Reads the resource through getText, so styled spans in the string resource survive into the
	 * toast.
	 */
	public static void showNotifyToast(Context context, int resId) {
		try {
			Toast.makeText(context, context.getResources().getText(resId), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Utils.logError(TAG, e);
		}
	}

	public static void showNotifyToast(Context context, String message) {
		try {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Utils.logError(TAG, e);
		}
	}

	/**
	 * A resource ID of 0 becomes an empty string. An empty action text then makes the String
	 * overload skip the action button.
	 */
	public static Snackbar getSnackbar(Activity activity, int msgResId, int duration, int actionTextResId, View.OnClickListener listener) {
		String msg = msgResId == 0 ? "" : activity.getString(msgResId);
		String action = actionTextResId == 0 ? "" : activity.getString(actionTextResId);
		return getSnackbar(activity, msg, duration, action, listener);
	}
	
	/**
	 * The bar is anchored on the R.id.toolbar view. If the current layout lacks it, Snackbar.make
	 * gets null and cannot find a parent.
	 */
	public static Snackbar getSnackbar(Activity activity, String msg, int duration, String actionText, View.OnClickListener listener) {
		// Both callbacks only defer to the base class, so dismissal does nothing beyond the
		// library's default handling.
		Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.toolbar), msg, duration)
				.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
					@Override
					public void onDismissed(Snackbar transientBottomBar, int event) {
						super.onDismissed(transientBottomBar, event);
					}
				})
				.setCallback(new Snackbar.Callback() {
					@Override
					public void onDismissed(Snackbar snackbar, int event) {
						super.onDismissed(snackbar, event);
					}
				});
		snackbar.getView().setBackgroundColor(Color.WHITE);
		// A long press anywhere on the bar dismisses it, which also gives indefinite-duration bars
		// a way to close.
		snackbar.getView().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				snackbar.dismiss();
				return true;
			}
		});
		// The green action button is added only when there is both non-empty text and a listener;
		// otherwise the bar is message-only.
		if(!TextUtils.isEmpty(actionText) && listener != null) {
			snackbar.setActionTextColor(Color.GREEN).setAction(actionText, listener);
		}
		return snackbar;
	}

	/**
	 * Variant taking the action label as a resource ID. Only positive IDs with a listener add the
	 * button.
	 */
	public static Snackbar getSnackbar(Activity activity, String msg, int duration, int actionStringID, View.OnClickListener listener) {
		Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.toolbar), msg, duration)
				.setCallback(new Snackbar.Callback() {
					@Override
					public void onDismissed(Snackbar snackbar, int event) {
						super.onDismissed(snackbar, event);
					}
				});
		snackbar.getView().setBackgroundColor(Color.WHITE);
		snackbar.getView().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				snackbar.dismiss();
				return true;
			}
		});
		if(actionStringID > 0 && listener != null) {
			snackbar.setActionTextColor(Color.GREEN).setAction(actionStringID, listener);
		}
		return snackbar;
	}
	
	/**
	 * Returns the Base64 SHA digest of the signing certificate, logging it as well. With several
	 * signatures the loop overwrites keyHash, so the last one wins. Base64.DEFAULT ends the text
	 * with a line break. "FAILED" comes back when the package lookup or the digest algorithm
	 * fails.
	 */
	public static String getKeyHash4Facebook(Activity activity) {
		String keyHash = "FAILED";
		PackageInfo info;
		try {
			info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.d("KeyHash for " + activity.getPackageName() + " : ", keyHash);
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}
		return keyHash;
	}

	/**
	 * A null context is reported as online, so callers without a context carry on as if connected.
	 */
	public static boolean isNetworkOnline(Context context) {
		if (context == null) return true;
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		boolean isOnline = (netInfo != null && netInfo.isConnected());
		return isOnline;
	}

	/**
	 * Returns one of three sentinels: "none" for a null context or a type other than Wi-Fi or
	 * mobile, "unknown" when there is no active network, and still "none" for mobile subtypes not
	 * listed below.
	 */
	public static String getCurrentNetworkType(Context context) {
		if (context == null) return "none";
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		if (netInfo == null) return "unknown";

		String networkType = "none";
		int netType = netInfo.getType();
		if (netType == ConnectivityManager.TYPE_WIFI)
			networkType = "wifi";
		else if (netType == ConnectivityManager.TYPE_MOBILE) {
			int subType = netInfo.getSubtype();
			if (subType == 1) {
				networkType = "gprs";
			} else if (subType == 2) {
				networkType = "edge";
			} else if (subType == 3) {
				networkType = "3g";
			} else if (subType == 8 || subType == 9 || subType == 10) {	//	HSDPA, HSUPA, HSPA
				networkType = "3.5g";
			} else if (subType == 15) {	//	HSPA+
				networkType = "3.9g";
			} else if (subType == 13) {	//  LTE
				networkType = "4g";
			}
		}
		return networkType;
	}

	/**
	 * Returns null unless the active network is connected Wi-Fi. The application context is used
	 * to get WifiManager. DhcpInfo packs each IPv4 address into an int with the first dotted octet
	 * in the lowest byte.
	 */
	public static DhcpInfo getWifiDhcpInfo(Context context) {
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		if ((netInfo == null) || (!netInfo.isConnected()) || netInfo.getType() != ConnectivityManager.TYPE_WIFI)
			return null;

		WifiManager wifi = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi.getDhcpInfo();
		return dhcp;
	}

	public static byte[] getWifiBroadcastIPAddressRaw(Context context) {
		DhcpInfo dhcp = getWifiDhcpInfo(context);
		if (dhcp == null) return null;
		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] quads = new byte[4];
		// Shifting out the lowest byte first puts the first dotted octet in quads[0], matching
		// DhcpInfo's byte order.
		for (int i = 0; i < 4; i++)
			quads[i] = (byte) ((broadcast >> i * 8) & 0xFF);
		return quads;
	}

	/**
	 * Same byte splitting as the broadcast helper, applied to the device's own Wi-Fi address; null
	 * when not on connected Wi-Fi.
	 */
	public static byte[] getWifiDHCPClientAddress(Context context) {
		DhcpInfo dhcp = Utils.getWifiDhcpInfo(context);
		if (dhcp == null) return null;

		int ipAddress = dhcp.ipAddress;
		byte[] quads = new byte[4];
		for (int i = 0; i < 4; i++)
			quads[i] = (byte) ((ipAddress >> i * 8) & 0xFF);
		return quads;
	}

	public static byte[] getWifiDHCPServerAddress(Context context) {
		DhcpInfo dhcp = Utils.getWifiDhcpInfo(context);
		if (dhcp == null) return null;

		int server = dhcp.serverAddress;
		byte[] quads = new byte[4];
		for (int i = 0; i < 4; i++)
			quads[i] = (byte) ((server >> i * 8) & 0xFF);
		return quads;
	}

	public static String formatIPAddressString(int value) {
		byte quads[] = new byte[4];
		for (int i = 0; i < 4; i++) {
			quads[i] = (byte) ((value >> 8 * i) & 0xff);
		}
		return String.format("%d.%d.%d.%d", quads[0] & 0xFF, quads[1] & 0xFF, quads[2] & 0xFF, quads[3] & 0xFF);
	}

	public static boolean isPrivateWifiAddress(Context context) {
		//	Check for private wifi address
		/*
		10.0.0.0–10.255.255.255 10/8	255.0.0.0
		172.16.0.0–172.31.255.255 172.16/12	255.240.0.0
		192.168.0.0–192.168.255.255 192.168/16	255.255.0.0
		 */
		byte[] quads = getWifiDHCPClientAddress(context);
		// No DHCP info means no connected Wi-Fi, so the address cannot be private Wi-Fi.
		if (quads == null) return false;
		if (context == null) return false;
		boolean isPrivateWifiAddress = false;
		if (getCurrentNetworkType(context).equals("wifi")) {
			//	Bytes are signed, so compare the unsigned octet values
			int first = quads[0] & 0xFF;
			int second = quads[1] & 0xFF;
			// First octet 10 passes with any second octet, and 172 only for 16 to 31. So
			// 172.20.x.x is private and 172.32.x.x is not.
			if (	(first == 192 && second == 168) ||
					(first == 172 && second >= 16 && second <= 31) ||
					(first == 10 && second >= 0 && second <= 255)
				)
				isPrivateWifiAddress = true;
		}
		return isPrivateWifiAddress;
	}

	/**
	 * A missing hardware menu key is taken to mean navigation buttons are drawn on screen. Before
	 * API 14 the answer is always false.
	 */
	public static boolean hasOnScreenButtons(Context context) {
		boolean result = false;
		if(Build.VERSION.SDK_INT >= 14) result = !ViewConfiguration.get(context).hasPermanentMenuKey();
		return result;
	}

	/**
	 * False on API level 19 only; every other level reports support.
	 */
	public static boolean webViewSupportFileUpload() {
		return (Build.VERSION.SDK_INT != 19);
	}

	/**
	 * Nothing happens when the Globals activity check fails.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		if (!Globals.isActivityValid(activity))
			return;
		// Setting the window's soft input mode keeps the keyboard hidden for later focus changes
		// too, not just for the current view.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View v = activity.getCurrentFocus();
		if (inputManager != null && v != null) {
			// HIDE_IMPLICIT_ONLY leaves a keyboard that was opened explicitly on screen.
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	/**
	 * Flag 0 hides the keyboard however it was opened. The token picks which window's input is
	 * closed. Errors are logged.
	 */
	public static void hideSoftKeyboard(Activity activity, IBinder token) {
		try {
			InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (inputManager != null) inputManager.hideSoftInputFromWindow(token, 0);
		} catch (Exception e) {
			Utils.logError(TAG, e);
		}
	}

	public static void showSoftKeyboard(View view) {
  	// The keyboard is requested only if the view actually took focus, and SHOW_IMPLICIT marks it
  	// as not user-forced.
  	if(view.requestFocus()) {
  		final InputMethodManager inputMgr = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
  		if(inputMgr != null) inputMgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
  	}
	}

	public static boolean isActivityValid(Activity activity) {
		// Activity.isDestroyed exists only from API 17. On older versions, only null and
		// isFinishing decide.
		return activity != null && !activity.isFinishing() && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed());
	}

	/*
		Returns true if the device is a tablet or TV
	 */
	public static boolean isTablet(Activity activity) {
		// Because FORCE_USE_LARGE_TABLET is true, only TV detection and the xlarge-layout rule
		// count here.
		return isTablet(activity, FORCE_USE_LARGE_TABLET);
	}

	/**
	 * A TV counts as a tablet. Otherwise, either isTabletLarge decides or a smallest screen width
	 * of at least 533dp does.
	 */
	public static boolean isTablet(Activity activity, boolean useTabletLarge) {
		if (activity == null) return false;
		if (isAndroidTV(activity)) return true;
		if (useTabletLarge) return isTabletLarge(activity);
		boolean result = activity.getResources().getConfiguration().smallestScreenWidthDp >= 533;
		return result;
	}

	/**
	 * Needs a smallest width from 533 up to 767dp and one of the listed densities. For example, a
	 * 600dp screen at 640dpi is not a small tablet.
	 */
	public static boolean isTabletSmall(Activity activity) {
		if (activity == null) return false;
		Configuration config = activity.getResources().getConfiguration();
		if ((config.smallestScreenWidthDp >= 533) &&
			(config.smallestScreenWidthDp < 768)) {
			DisplayMetrics outMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
			if ((outMetrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT) ||	//	=MDPI
				(outMetrics.densityDpi == DisplayMetrics.DENSITY_HIGH) ||		//  =HDPI
				(outMetrics.densityDpi == DisplayMetrics.DENSITY_TV) ||		//  =TVDPI
				(outMetrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) ||		//  =XHDPI
				(outMetrics.densityDpi == 480))		//  =XXHDPI
				return true;
		}
		return false;
	}

	public static boolean isTabletLarge(Activity activity) {
		if (activity == null) return false;
		if (isAndroidTV(activity)) return true;
		Configuration config = activity.getResources().getConfiguration();
		// Requires the xlarge size class plus a density from the list, which, unlike
		// isTabletSmall, leaves out 480.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			DisplayMetrics outMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
			if ((outMetrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT) ||	//	=MDPI
				(outMetrics.densityDpi == DisplayMetrics.DENSITY_HIGH) ||		//  =HDPI
				(outMetrics.densityDpi == DisplayMetrics.DENSITY_TV) ||		//  =TVDPI
				(outMetrics.densityDpi == DisplayMetrics.DENSITY_XHIGH))		//  =XHDPI
				return true;
		}
		return false;
	}

	/**
	 * Classifies a screen as TV from smallest width and density: 530 to 549dp at TV or XHIGH
	 * density, or exactly 720 or 1080dp at the default density. For example, a 1920x1080 panel at
	 * 160dpi has a smallest width of 1080dp and counts as TV.
	 */
	public static boolean isAndroidTV(Activity activity) {
		if (activity == null) return false;
		Configuration config = activity.getResources().getConfiguration();
		boolean isTV = (config.smallestScreenWidthDp >= 530 && config.smallestScreenWidthDp < 550);
		boolean is720p = config.smallestScreenWidthDp == 720;
		boolean is1080p = config.smallestScreenWidthDp == 1080;
		DisplayMetrics outMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		boolean result =
			(isTV && ((outMetrics.densityDpi == DisplayMetrics.DENSITY_TV) || (outMetrics.densityDpi == DisplayMetrics.DENSITY_XHIGH)))
				|| ((is720p || is1080p) && outMetrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT);
		return result;
	}

	public static Fragment findFragmentByResID(FragmentActivity activity, int resID) {
		// Non-positive IDs return null without touching the manager.
		if (activity == null || resID <= 0) return null;
		FragmentManager fm = activity.getSupportFragmentManager();
		// Running pending transactions first lets a fragment committed just before this call be
		// found.
		fm.executePendingTransactions();
	    return fm.findFragmentById(resID);
	}

	/**
	 * Looks up the parent by fragmentID, then the child by resID in the parent's child manager.
	 * Pending child transactions are not executed first.
	 */
	public static Fragment findChlidFragmentByResID(FragmentActivity activity, int fragmentID, int resID) {
		if (activity == null || resID <= 0) return null;
		Fragment parent = Utils.findFragmentByResID(activity, fragmentID);
		if (parent == null) return null;
		return parent.getChildFragmentManager().findFragmentById(resID);
	}	
	
	//	Activity Methods ------------------------------------------------------------------------------------------------------------------------------------------------

	public static void requestFullscreenNoTitle(Activity activity) {
		// requestWindowFeature has to run before the activity sets its content view, so this
		// belongs early in onCreate.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static void setKeepScreenOn(Activity activity, boolean keepOn) {
		if(activity == null) return;
		if(keepOn)
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/*
		Locks display orientation to landscape if this is tablet or TV, portrait if it's a phone
	 */
	public static void lockDeviceOrientation (Activity activity) {
		// Landscape for tablets and TVs, portrait for phones.
		lockDeviceOrientation(activity, false);
	}

	/**
	 * forcePortrait overrides the tablet rule, so even a TV is locked to portrait when it is true.
	 */
	public static void lockDeviceOrientation(Activity activity, boolean forcePortrait) {
		if (activity == null) return;
		boolean isTablet = isTablet(activity);
		if (isTablet && !forcePortrait)
			lockDeviceOrientationLandscape(activity);
		else
			lockDeviceOrientationPortrait(activity);
	}

	public static void lockDeviceOrientationLandscape(Activity activity) {
		if (activity == null) return;
		// From API 18 the USER_ orientation variants follow the user's rotation lock; older
		// versions use the sensor variants instead.
		if (Build.VERSION.SDK_INT >= 18) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}

	public static void lockDeviceOrientationPortrait(Activity activity) {
		if (activity == null) return;
		if (Build.VERSION.SDK_INT >= 18) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}
	
	public static void unlockDeviceOrientation(Activity activity) {
		if (activity == null) return;
		// SCREEN_ORIENTATION_USER hands the choice back to the user's rotation preference.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	}

	public static void lockSensorPortaitDeviceOrientation(Activity activity) {
		if (activity == null) return;
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	public static void lockPortaitDeviceOrientation(Activity activity) {
		if (activity == null) return;
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public static void unlockSensorDeviceOrientation(Activity activity) {
		if (activity == null) return;
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
	}

	/**
	 * Names the rotation relative to the display's natural orientation, so ROTATION_0 is
	 * "portrait" even on a display whose natural shape is landscape. Any value other than 0, 90 or
	 * 180 maps to "reverse_landscape".
	 */
	public static String getScreenOrientation(Context context) {
		String ort = "";
		int r = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		switch (r) {
		case Surface.ROTATION_0:
			ort = "portrait";
			break;
		case Surface.ROTATION_90:
			ort = "landscape";
			break;
		case Surface.ROTATION_180:
			ort = "reverse_portrait";
			break;
		default:
			ort = "reverse_landscape";
			break;
		}
		return ort;
	}

	public static boolean isPortrait(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Based on the current display size; a square display counts as not portrait.
		return size.x < size.y;
	}

	/**
	 * Divides pixel size by density and truncates. For example, 1080x1920 pixels at density 3.0
	 * gives "360x640".
	 */
	public static String getScreenResoultionDP(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int x = metrics.widthPixels;
		int y = metrics.heightPixels;
		x = (int) (x / metrics.density);
		y = (int) (y / metrics.density);
		return x + "x" + y;
	}

	public static String trim(String str) {
		// String.trim removes only characters at or below U+0020, so a leading no-break space
		// shields the spaces after it. For example, no-break space, space, "abc" becomes " abc".
		// The replace then removes every no-break space, including interior ones.
		return str.trim().replaceAll("\u00A0", "");
	}

	public static boolean isValidEmail(CharSequence target) {
		// Null or empty input is rejected before the platform email pattern runs.
		if (TextUtils.isEmpty(target)) return false;
		return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	public static String jsonGetText(JSONObject json, String name) {
		String result = "";
		try {
			// Android's org.json returns the text "null" for a JSON null, which the check turns
			// into "". A missing key raises JSONException and also yields "". Non-string values
			// come back as their text form.
			result = json.getString(name);
			if (result.equals("null"))
				result = "";
		} catch (JSONException e2) {
		}
		return result;
	}

	public static String formatDecimal(int value) {
		// Groups thousands using the default locale's symbols. For example, 1234567 becomes
		// "1,234,567" in an English locale.
		DecimalFormat format = new DecimalFormat("###,##0");
		return format.format(value);
	}

	public static String formatDecimal(long value) {
		DecimalFormat format = new DecimalFormat("###,##0");
		return format.format(value);
	}

	public static String formatDecimal(double value) {
		// Always two decimals, rounded with DecimalFormat's default half-even mode.
		DecimalFormat format = new DecimalFormat("###,##0.00");
		return format.format(value);
	}

	/**
	 * Values under 1000, negatives included, are returned unchanged. Larger ones get one optional
	 * decimal: 1234 becomes "1.2K".
	 */
	public static String formatCount(long value) {
		if (value < 1000) {
			return value + "";
		} else {
			DecimalFormat format = new DecimalFormat("##0.#");
			// The switch to M happens at 999950 and not at 1000000, because from there the K form
			// would round up to "1000K". For example, 999950 gives 0.99995M, shown as "1M".
			String unit = (value >= 999950) ? "M" : "K";
			float n = (value >= 999950) ? 1000000f : 1000;
			return format.format(value / n) + unit;
		}
	}

	/**
	 * Sets the time to midnight in the device's default time zone, not XML_TIME_ZONE.
	 */
	public static Date truncateDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * Never returns null. Bad or null text is logged and replaced by the current time, and every
	 * string formatter below inherits that fallback.
	 */
	public static Date parseStdDateTime(String stringDate) {
		SimpleDateFormat df = new SimpleDateFormat(FORMATED_XML_DATETIME, Locale.US);
		df.setTimeZone(XML_TIME_ZONE);
		try {
			return df.parse(stringDate);
		} catch (Exception e) {
			Utils.logError(TAG, e);
			return new Date();
		}
	}

	/**
	 * Only ParseException is caught, and it is not logged; bad text silently becomes the current
	 * time.
	 */
	public static Date parseStdDate(String stringDate) {
		SimpleDateFormat df = new SimpleDateFormat(FORMATED_XML_DATE, Locale.US);
		df.setTimeZone(XML_TIME_ZONE);
		try {
			return df.parse(stringDate);
		} catch (ParseException e2) {
			return new Date();
		}
	}

	/**
	 * Parses in the device's default zone with US day and month names, first with a two-digit
	 * year, then with a four-digit one. Returns null when both patterns fail.
	 */
	public static Date parseEnglishDate(String stringDate) {
		String englishDatePattern = FORMAT_SHORT_DATE_YY;
		SimpleDateFormat df = new SimpleDateFormat(englishDatePattern, Locale.US);
		try {
			return df.parse(stringDate);
		} catch (ParseException e1) {
			englishDatePattern = FORMAT_SHORT_DATE_YYYY;
			df = new SimpleDateFormat(englishDatePattern, Locale.US);
			try {
				return df.parse(stringDate);
			} catch (ParseException e2) {
				return null;
			}
		}
	}

	/**
	 * Counterpart of parseStdDateTime: same pattern and zone, so formatting and then parsing gives
	 * back the instant to the second.
	 */
	public static String formatXmlDate(Date dateTime) {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMATED_XML_DATETIME, Locale.US);
		sdf.setTimeZone(XML_TIME_ZONE);
		return sdf.format(dateTime);
	}

	public static String formatTime(String stringDatetime) {
		return formatTime(parseStdDateTime(stringDatetime));
	}

	/**
	 * Uses the device locale and default zone. Formatting errors, such as a null date, are logged
	 * and give "".
	 */
	public static String formatTime(Date date) {
		try {
			return new SimpleDateFormat(FORMAT_TIME, Locale.getDefault()).format(date);
		} catch (Exception e) {
			Utils.logError(TAG, e);
			return "";
		}
	}

	/**
	 * For Thai, adds 543 to turn a Gregorian year into a Buddhist-era one, leaving years of 2500
	 * and above as they are. Other languages always get four digits, whatever is passed.
	 */
	public static String formatYear(Date date, String formatYear) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int yy = cal.get(Calendar.YEAR);
		if (Locale.getDefault().getLanguage().equals("th")) {
			yy = (yy < 2500) ? yy + 543 : yy;
		} else {
			formatYear = FORMAT_YEAR_YYYY;
		}
		String dateFormat = String.format(Locale.getDefault(), "%4d", yy);
		// "%4d" pads short years with spaces, and the two-digit form keeps the last two
		// characters. For example, Thai with 2020 gives 2563, then "63".
		if (formatYear.equals(FORMAT_YEAR_YY)) dateFormat = dateFormat.substring(dateFormat.length() - 2, dateFormat.length());
		return dateFormat;
	}

	public static String formatShortThaiDateBE(Date date) {
		// The weekday and month come from the device locale. The year is appended separately so
		// the Buddhist-era conversion applies only in Thai.
		return new SimpleDateFormat("EEE d MMM", Locale.getDefault()).format(date) + " " + formatYear(date, FORMAT_YEAR_YY);
	}

	public static String formatShortThaiDateBE(String stringDate) {
		return formatShortThaiDateBE(parseStdDateTime(stringDate));
	}

	public static String formatShortThaiDateBEYYYY(Date date) {
		return new SimpleDateFormat("EEE d MMM", Locale.getDefault()).format(date) + " " + formatYear(date, FORMAT_YEAR_YYYY);
	}

	public static String formatShorterThaiDateBE(Date date) {
		return new SimpleDateFormat("d MMM", Locale.getDefault()).format(date) + " " + formatYear(date, FORMAT_YEAR_YY);
	}
	
	public static String formatShorterThaiDateBE(String stringDate) {
		return formatShorterThaiDateBE(parseStdDateTime(stringDate));
	}

	public static String formatShorterThaiDate(Date date) {
		try {
			return new SimpleDateFormat("d MMM", Locale.getDefault()).format(date);
		} catch (Exception e) {
			Utils.logError(TAG, e);
			return "";
		}
	}

	public static String formatLongThaiDateBE(Date date) {
		// Two spaces separate the date from the HH:mm time.
		return new SimpleDateFormat("EEE d MMM", Locale.getDefault()).format(date) + " " + formatYear(date, FORMAT_YEAR_YY) + "  " + formatTime(date);
	}

	public static String formatLongThaiDateBE(String stringDate) {
		return formatLongThaiDateBE(parseStdDateTime(stringDate));
	}

	public static String formatFullThaiDateBE(Date date) {
		String pattern = "EEEE d MMMM";
		if (Locale.getDefault().getLanguage().equals("th")) {
			// The Thai characters are not pattern letters, so SimpleDateFormat copies them
			// literally after the weekday name.
			pattern = "EEEEที่ d MMMM";
		}
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date) + " " + formatYear(date, FORMAT_YEAR_YYYY);
	}

	public static String formatFullThaiDateBE(String stringDate) {
		return formatFullThaiDateBE(parseStdDateTime(stringDate));
	}

	/**
	 * Replaces the year letters in the pattern with literal digits from formatYear before
	 * formatting, so SimpleDateFormat never prints its own Gregorian year. "yyyy" has to be
	 * replaced before "yy", or it would become two copies of the short year. For example, in Thai,
	 * "d MMM yyyy" for 2020 becomes "d MMM 2563".
	 */
	public static String formatDateThaiBE(Date date, String pattern) {
		String yyyy = formatYear(date, FORMAT_YEAR_YYYY);
		String yy = yyyy.substring(yyyy.length() - 2, yyyy.length());
		pattern = pattern.replace("yyyy", yyyy).replace("yy", yy);
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/**
	 * Formats a signed second count as hours, minutes and seconds without wrapping at 24 hours.
	 * For example, -3725 gives "-01:02:05".
	 */
	public static String formatTimeSec2Min(int timeInSec) {
		int remainder = Math.abs(timeInSec);
		int sec = remainder % 60;
		remainder = remainder / 60;
		int min = remainder % 60;
		remainder = remainder / 60;
		int hour = remainder;
		String timeString;
		if (timeInSec < 0)
			timeString = String.format(Locale.US, "-%02d:%02d:%02d", hour, min, sec);
		else
			timeString = String.format(Locale.US, "%02d:%02d:%02d", hour, min, sec);
		return timeString;
	}

	public static String getTimeSpanText(String stringDate, boolean abbr) {
		return getTimeSpanText(parseStdDateTime(stringDate), abbr);
	}

	public static String getTimeSpanText(Date date, boolean abbr) {
		// Months count as 30 days and years as 365. Each unit below a month is reduced modulo the
		// next, and only the largest nonzero one is reported, so 40 days ago gives "1 month". Spans under an
		// hour, and future dates, whose negative difference makes every unit zero or less, return
		// "".
		long diff = (new Date()).getTime() - date.getTime();
		long min = (diff / 1000 / 60) % 60;
		long hour = (diff / 1000 / 3600) % 24;
		long day = (diff / 1000 / 86400) % 30;
		// Months and years are not reduced, so both can be positive at once. For example, 400 days
		// gives yea 1 and mon 13, and the year check wins.
		long mon = (diff / 1000 / 2592000);
		long yea = (diff / 1000 / 31536000);
		if (yea > 0)
			return yea + ((abbr) ? " y" : (yea > 1) ? " years" : " year");
		if (mon > 0)
			return mon + ((abbr) ? " mo" : (mon > 1) ? " months" : " month");
		if (day > 0)
			return day + ((abbr) ? " d" : (day > 1) ? " days" : " day");
		if (hour > 0)
			return hour + ((abbr) ? " h" : (hour > 1) ? " hours" : " hour");
		return "";
	}

	@SuppressWarnings("deprecation")
	public static String stripHtml(String html) {
		// Null gives "". Html.fromHtml drops tags and decodes entities, leaving plain text.
		if (html == null) return "";
		return Html.fromHtml(html).toString();
	}

	public static int getVmHeapSize() {
		// Maximum heap in MiB. For example, 268435456 bytes gives 256.
		return (int) (Runtime.getRuntime().maxMemory() / (1024 * 1024));
	}

	/**
	 * Falls back to 48 when the activity is null or the lookup throws; otherwise returns the
	 * system's memory class in megabytes.
	 */
	public static int getVmMemorySizeClass(Activity activity) {
		try {
			if(activity == null) return 48;
			ActivityManager actMgr = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
			return actMgr.getMemoryClass();
		} catch (Exception e) {
			return 48;
		}
	}

	/**
	 * Returns null on any failure, including a null activity.
	 */
	public static ActivityManager.MemoryInfo getAvailableMemoryInfo(Activity activity) {
		try {
			ActivityManager actMgr = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			actMgr.getMemoryInfo(memInfo);
			return memInfo;
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isLowMemory(Activity activity) {
		// Defaults to low memory when the Globals activity check fails or the lookup fails. The
		// latter includes a null MemoryInfo, whose field access throws here and is caught.
		if (!Globals.isActivityValid(activity)) return true;
		try {
			ActivityManager.MemoryInfo memInfo = getAvailableMemoryInfo(activity);
			return memInfo.lowMemory;
		} catch (Exception e) {
			return true;
		}
	}

	public static String getAppDeviceUUID(Activity activity) {
		return getAppInstallationId(activity);
	}

	/**
	 * Skips the manufacturer when the model already starts with it, then capitalizes the first
	 * character. For example, manufacturer "maker" with model "M1" gives "Maker M1".
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		String name = model.startsWith(manufacturer) ? model : manufacturer + " " + model;
		if (name == null || name.isEmpty()) return name;
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	/**
	 * The first call creates the file with a new random UUID if it is absent, then reads it and
	 * caches the result. Being synchronized stops two first calls from writing the file at the
	 * same time. I/O failures are rethrown unchecked. The ID lasts as long as the app's files
	 * directory does.
	 */
	public synchronized static String getAppInstallationId(Context context) {
		if (sInstallID == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION_UUID);
			try {
				if (!installation.exists()) writeInstallationFile(installation);
				sInstallID = readInstallationFile(installation);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return sInstallID;
	}

	private static String readInstallationFile(File installation) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		// Reads the whole file at once, and decodes with the platform default charset to match how
		// writeInstallationFile encoded it.
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		return new String(bytes);
	}

	private static void writeInstallationFile(File installation) throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		// The text form of a random UUID is 36 characters; the finally block closes the stream
		// even if the write fails.
		String id = UUID.randomUUID().toString();
		try {
			out.write(id.getBytes());
		} finally {
			out.close();
		}
	}

	/**
	 * Non-positive icon or title IDs leave them out. The positive OK button runs the listener, and
	 * Cancel just dismisses.
	 */
	public static void showConfirmDialog(Activity activity, int iconResId, int titlteResId, String message, DialogInterface.OnClickListener clickListener) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		if (iconResId > 0) alertDialogBuilder.setIcon(iconResId);
		if (titlteResId > 0) alertDialogBuilder.setTitle(titlteResId);
		alertDialogBuilder.setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, null);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	public static void showConfirmOptionDialog(Activity activity, int iconResId, int titlteResId, int messageResId, int positiveResId, DialogInterface.OnClickListener clickListener) {
		String message = activity.getString(messageResId);
		showConfirmOptionDialog(activity, iconResId, titlteResId, message, positiveResId, clickListener);
	}

	public static void showConfirmOptionDialog(Activity activity, int iconResId, int titleResID, String message, int positiveResId, DialogInterface.OnClickListener clickListener) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		// Uses icon_alert when no icon is given, and falls back to the platform OK label for a
		// non-positive button ID.
		alertDialogBuilder.setIcon((iconResId > 0) ? iconResId : R.drawable.icon_alert);
		if (titleResID > 0) alertDialogBuilder.setTitle(titleResID);
		if (positiveResId <= 0) positiveResId = android.R.string.ok;
		alertDialogBuilder.setMessage(message).setPositiveButton(positiveResId, clickListener).setNegativeButton(android.R.string.cancel, null);
		AlertDialog alertDialog = alertDialogBuilder.create();
		try {
			// A BadTokenException, raised when the activity's window is no longer valid, is
			// swallowed, so no dialog appears.
			alertDialog.show();
		} catch (WindowManager.BadTokenException e) {
		}
	}

	/**
	 * Generate custom share intent.
	 *
	 * @param title          Title of the launcher
	 * @param chooserIntent  The Intent to trigger
	 * @param includes       A list of values to use to filter the user should be able to select
	 * @param excludes       A list of values to use to filter that the user shouldn't be able to select
	 */
	public static Intent generateCustomIntentChooser(Activity activity, String title, Intent chooserIntent, String[] includes, String[] excludes) {
		// Lists activities for the intent's action and MIME type, keeps those whose package is not
		// excluded and whose lowercased label or package is included, and sorts them by label.
		// Only then does it build targeted copies. includes and excludes must be non-null, and
		// includes should hold lowercase values. Returns a plain chooser when nothing matches.
		List<Intent> allIntents = new ArrayList<Intent>();
		List<HashMap<String, String>> resolveInfos = new ArrayList<HashMap<String, String>>();

		// The query intent carries only action and type, so matching ignores the original extras
		// and data.
		Intent dummy = new Intent(chooserIntent.getAction());
		dummy.setType(chooserIntent.getType());
		List<ResolveInfo> activities = activity.getPackageManager().queryIntentActivities(dummy, 0);
		if (!activities.isEmpty()) {
			for (ResolveInfo resolveInfo : activities) {
				if (resolveInfo.activityInfo != null &&
					!Arrays.asList(excludes).contains(resolveInfo.activityInfo.packageName)) {
					HashMap<String, String> entry = new HashMap<String, String>();
					String packageName = resolveInfo.activityInfo.packageName;
					String className = resolveInfo.activityInfo.name;
					String simpleName = String.valueOf(resolveInfo.activityInfo.loadLabel(activity.getPackageManager()));
					entry.put("packageName", packageName);
					entry.put("className", className);
					entry.put("simpleName", simpleName);
					if (Arrays.asList(includes).contains(simpleName.toLowerCase(Locale.getDefault()))
						|| Arrays.asList(includes).contains(packageName.toLowerCase(Locale.US))) {
						resolveInfos.add(entry);
					}
				}
			}
			if (!resolveInfos.isEmpty()) {
				Collections.sort(resolveInfos, new Comparator<HashMap<String, String>>() {
					@Override
					public int compare(HashMap<String, String> map, HashMap<String, String> map2) {
						return ((String) map.get("simpleName")).compareTo(map2.get("simpleName"));
					}
				});

				for (HashMap<String, String> info : resolveInfos) {
					// Each copy keeps the original extras, but setClassName pins it to one
					// resolved activity.
					Intent intent = (Intent) chooserIntent.clone();
					intent.setPackage(info.get("packageName"));
					intent.setClassName(info.get("packageName"), info.get("className"));
					allIntents.add(intent);
				}

				// Capitalizes the first character, which needs a non-empty title.
				title = title.substring(0, 1).toUpperCase(Locale.US) + title.substring(1);
				// The last sorted target becomes the chooser's main intent; the rest go in
				// EXTRA_INITIAL_INTENTS, which the chooser lists first.
				chooserIntent = Intent.createChooser(allIntents.remove(allIntents.size() - 1), title);
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));

				return chooserIntent;
			}
		}
		return Intent.createChooser(chooserIntent, title);
	}

	public static String dashIfNullOrEmpty(String s) {
		// Null and empty strings both become "-".
		if (TextUtils.isEmpty(s)) {
			return "-";
		} else {
			return s;
		}
	}

	/**
	 * Builds a thumbnail address from a video link. Links of neither recognized form give "".
	 */
	public static String getYoutubeThumbUrl(String url) {
		String videotype = "";
		if (url.contains("www.youtube.com/watch?v=")) {
			// The ID is the text after the first "v=" or "youtu.be/", cut at the first "&" or "?". For
			// example, "watch?v=abc&t=10" gives "abc".
			videotype = url.split("v=")[1];
		} else if (url.contains("youtu.be/")) {
			videotype = url.split(".be/")[1];
		} else {
			return "";
		}
		// Cutting at either "&" or "?" drops any query parameters that follow the ID, for both
		// link forms.
		String videoID = videotype.split("[&?]")[0];
		String thumbUrl = "https://i.ytimg.com/vi/" + videoID + "/hqdefault.jpg";
		return thumbUrl;
	}

	public static void rotateImageExif(File photoFile) {
		try {
	        ExifInterface exif = new ExifInterface(photoFile.getPath());
	        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
	        int angle;
		    // Maps EXIF orientation values 6, 3 and 8 to 90, 180 and 270 degrees; anything else,
		    // including a missing tag, maps to 0.
		    if (orientation == 6) {
		        angle = 90;
		    } else if (orientation == 3) {
		        angle = 180;
		    } else if (orientation == 8){
		        angle = 270;
		    } else {
		    	angle = 0;
		    }
	        Matrix mat = new Matrix();
		    mat.postRotate(angle);
	        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
	        // Decodes at half width and height, so the file is rewritten at a quarter of its pixel
	        // count even when no rotation is needed.
	        bmpFactoryOptions.inSampleSize = 2;
	        Bitmap b;
	        try (FileInputStream fis = new FileInputStream(photoFile)) {
	            b = BitmapFactory.decodeStream(fis, null, bmpFactoryOptions);
	        }
	        Bitmap bm = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), mat, true);
	        // Overwrites the original file with JPEG quality 100. Bitmap.compress writes no EXIF
	        // block, so viewers will not apply the old orientation again on top of the pixel
	        // rotation.
	        try (FileOutputStream fos = new FileOutputStream(photoFile.getPath())) {
	            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	        }
	    } catch (IOException e) {
			Utils.logError(TAG, e);
	    }
	}

	/**
	 * Scales the full image to requiredWidth while keeping the aspect ratio, rounding the height
	 * up. For example, 4000x3000 at 800 gives 800x600, and 1000x333 at 500 gives height 167. I/O
	 * errors are logged, and null is returned.
	 */
	public static Bitmap decodeUri(Context c, Uri uri, final int requiredWidth) throws FileNotFoundException {
		Bitmap bitmap = null;
		try {
			Bitmap tempBitmap = MediaStore.Images.Media.getBitmap(c.getContentResolver(), uri);
			if (tempBitmap == null) return null;
			double actualHeight = tempBitmap.getHeight();
			double actualWidth = tempBitmap.getWidth();
			double ratio = actualHeight * requiredWidth / actualWidth;
			bitmap = Bitmap.createScaledBitmap(tempBitmap, requiredWidth, (int)Math.ceil(ratio) , true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			Utils.logError(TAG, e);
		}
		return bitmap;
	}

	/**
	 * Writes JPEG at quality 80. Errors are logged, and the stream is closed in finally whether or
	 * not compress succeeded.
	 */
	public static void writeBitmapToFile(Bitmap b, File file) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			b.compress(Bitmap.CompressFormat.JPEG, 80, fos);
		} catch (Exception e) {
			Utils.logError(TAG, e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Utils.logError(TAG, e);
				}
			}
		}
	}

	/**
	 * Does nothing for a null tag or exception. Logs the message, and prints the stack trace only
	 * when the message is empty.
	 */
	public static void logError(String tag, Exception e) {
		if (tag == null) return;
		if (e == null) return;
		String s = (e.getMessage() == null) ? "" : e.getMessage();
		Log.e(tag, s);
		if (s.isEmpty()) e.printStackTrace();
	}

	public static String getAppVersion(Context context) {
		// Returned when the package lookup fails. A successful lookup returns versionName as is.
		String appVersion = "99.99.99";
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
		}
		return appVersion;
	}
}
