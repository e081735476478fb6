/*
 * Sets up the whole app and holds its shared static state. On start it saves itself as a static
 * singleton, loads typefaces from assets, configures the media framework and analytics, and
 * registers an activity lifecycle callback. That callback keeps the resumed activity in a static
 * field, which both the orientation listener and the local broadcast receivers depend on; they are
 * switched on and registered on resume, and released on pause. Raw sensor degrees are grouped into
 * four orientation modes, and on phones a mode change may lock or rotate the foreground activity.
 * Static font helpers walk view trees and swap each TextView's typeface by family and current
 * style.
 */
package net.evvotec.app.dltvelearning;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import net.evvotec.app.dltvelearning.model.FeedItem;
import net.evvotec.lib.media.FrameworkManager;
import net.evvotec.lib.media.util.HttpClientUtils;
import net.evvotec.util.Utils;


public class MyApplication extends MultiDexApplication {
	
	/**
	 * Mode codes that callbackOnOrientationChanged stores in mOrientation. UNKNOWN (-1) is the
	 * starting value, and it is written back later to make the next reading count as a change.
	 */
	public static final int ORIENTATION_PORTRAIT = 0;
	public static final int ORIENTATION_LANDSCAPE = 1;
	public static final int ORIENTATION_PORTRAIT_INVERTED = 2;
	public static final int ORIENTATION_LANDSCAPE_INVERTED = 3;
	public static final int ORIENTATION_UNKNOWN = -1;
	
	/**
	 * Family codes accepted by setupFont and the apply helpers. MAIN and DB_HEAVENT map to the
	 * same typefaces, and any other value leaves views untouched.
	 */
	public static final int FONT_FAMILY_MAIN = 0;
	public static final int FONT_FAMILY_DB_HEAVENT = 1;
	public static final int FONT_FAMILY_CENTURY_GOTHIC = 2;
	public static final int FONT_FAMILY_SUKHUMVITSET = 3;
	
	/**
	 * Filled by initializeFont during onCreate and null until then, so setupFont called earlier
	 * would pass null to setTypeface.
	 */
	public static Typeface FONT_MAIN_BOLD;
	public static Typeface FONT_MAIN_REGULAR;
	public static Typeface FONT_DB_HEAVENT_BOLD;
	public static Typeface FONT_DB_HEAVENT_REGULAR;
	public static Typeface FONT_CENTURY_GOTHIC_REGULAR;
	public static Typeface FONT_SUKHUMVITSET_TEXT;
	public static Typeface FONT_SUKHUMVITSET_THIN;
	public static Typeface FONT_SUKHUMVITSET_LIGHT;
	public static Typeface FONT_SUKHUMVITSET_MEDIUM;
	public static Typeface FONT_SUKHUMVITSET_SEMIBOLD;
	public static Typeface FONT_SUKHUMVITSET_BOLD;
	
	public static OrientationEventListener mOrientationListener;
	public static final String TAG = "DLTV E-Learning";
	private static GoogleAnalytics sAnalytics;
	private static Tracker sTracker;
	private static MyApplication mApp;
	/**
	 * Last raw degree reported by the orientation listener, kept apart from the grouped mode in
	 * mOrientation.
	 */
	public static int mOrientationRealDegree = MyApplication.ORIENTATION_UNKNOWN;
	public static int mOrientation = MyApplication.ORIENTATION_UNKNOWN;
	/**
	 * Set on resume and cleared on pause, so it is null between activities. Orientation handling
	 * and the alert dialog receiver both return early when it is null.
	 */
	private static  Activity mForegroundActivity;
	private static BroadcastReceiver mFCMAlertDialogReceiver;
	private static BroadcastReceiver mReminderAlarmReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Must be assigned before the following calls, because the orientation listener is built
		// with mApp as its context and initializeFont loads assets through getAppContext.
		mApp = this;
		MyApplication.setupOrientationListener();
		
		FacebookSdk.sdkInitialize(this);
		AppEventsLogger.activateApp(this);
		
		// Initial global set of typefaces
        initializeFont();
        
        // Initial media framework
	    FrameworkManager.Initialize(getApplicationContext(), HttpClientUtils.clientHTTPS());
	    // The server address comes from the dltv.mcb.address system property, with a built-in
	    // default used when the property is unset.
	    FrameworkManager.setServerMcbProtocol("media-server.example", System.getProperty("dltv.mcb.address", "203.0.113.10"));
	    FrameworkManager.setEnableRotateOnLargeTablet(true);
	    FrameworkManager.setForceTabletUsePortraitLayout(false);
	    FrameworkManager.setForceUseLargeTablet(true);
	    FrameworkManager.setForceUseProtocolVLB(true);
	    // Same pattern for the Jarvis server URL: the jarvis.url system property takes precedence
	    // over the built-in default.
	    net.evvotec.app.jarvis.Globals.URL_JARVIS_SERVER = System.getProperty("jarvis.url", "https://app-server.example/");
	    
	    // Initial FCM Broadcast Receiver
		initLocalBroadcastReceivers();
		// The receivers are created just above, before this callback is registered, because the
		// first onActivityResumed registers them with LocalBroadcastManager.
		registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());
		
		// Initial Analytics Tracker 
		sAnalytics = GoogleAnalytics.getInstance(this);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	/**
	 * Returns null until onCreate has set mApp, so getDefaultSharedPreferences and initializeFont
	 * only work once the application has started.
	 */
	public static Context getAppContext() {
		
		if ( mApp != null ) {
			return mApp.getApplicationContext();
		} else {
			return null;
		}
		
	}
	
	public static SharedPreferences getDefaultSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(getAppContext());
	}
    
	/**
	 * Groups a raw degree into a mode with dead zones between the buckets. Readings outside
	 * [15,345) mean portrait. Inside that range, only [165,195) sets inverted portrait, [255,285)
	 * sets landscape and [75,105) sets inverted landscape; any other degree keeps the previous
	 * mode. Example: 350 or 10 gives PORTRAIT, 270 gives LANDSCAPE, and 120 leaves whatever mode
	 * was already set. The foreground activity is touched only when the mode actually changes.
	 */
	public static void callbackOnOrientationChanged(int orientation) {
		
		MyApplication.mOrientationRealDegree = orientation;
		final int previousOrientation = MyApplication.mOrientation;
		
		// Monitor and control orientation
		if (orientation < 345 && orientation >= 15) {
			if (orientation < 195 && orientation >= 165) {
				if ( previousOrientation != ORIENTATION_PORTRAIT_INVERTED ) {
					MyApplication.mOrientation = ORIENTATION_PORTRAIT_INVERTED;
				}
			} else if (orientation < 285 && orientation >= 255) {
				if ( previousOrientation != ORIENTATION_LANDSCAPE ) {
					MyApplication.mOrientation = ORIENTATION_LANDSCAPE;
				}
			} else if (orientation < 105 && orientation >= 75) {
				if ( previousOrientation !=  ORIENTATION_LANDSCAPE_INVERTED ) {
					MyApplication.mOrientation = ORIENTATION_LANDSCAPE_INVERTED;
				}
			}
		} else {
			// Reached for degrees below 15 or at least 345, including any negative value, so a
			// reading the sensor cannot place counts as portrait.
			if ( previousOrientation != ORIENTATION_PORTRAIT ) {
				MyApplication.mOrientation = ORIENTATION_PORTRAIT;
			}
		}
		// End Monitor and control orientation
		
		if ( previousOrientation != MyApplication.mOrientation ) {
			
			// Only phones are controlled here
			if ( mForegroundActivity == null || Utils.isTablet(mForegroundActivity) ) {
				// Tablets, and the gap when no activity is resumed, are skipped, but the new mode
				// stays recorded.
				return;
			}
			
			// Read before any change so the delayed task below can restore it.
			final int requestOrientation = mForegroundActivity.getRequestedOrientation();
			
			if (
				requestOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				|| requestOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
				|| requestOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				|| requestOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
				) {
				// Activities that request landscape are never rotated here. For the topic page the
				// mode is reset to UNKNOWN, so the next event is a change again: a reading of 270
				// with mode UNKNOWN re-enters this block.
				if (mForegroundActivity instanceof TopicPageActivity){
					MyApplication.mOrientation = MyApplication.ORIENTATION_UNKNOWN;
				}
				
			} else if ( mOrientation == ORIENTATION_PORTRAIT_INVERTED ) {
				
				// Any request that is not landscape is overridden to reverse portrait when the
				// phone is held upside down.
				mForegroundActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				
                if (mForegroundActivity instanceof TopicPageActivity){
                    // After 100 ms the topic page stays locked if no video is loaded, or gets back
                    // its earlier requested orientation if one is. mForegroundActivity is read
                    // again because the activity may have been paused in the meantime.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mForegroundActivity == null) return;
                            if ( mForegroundActivity instanceof TopicPageActivity) {
                                if (!((TopicPageActivity) mForegroundActivity).isVideoLoaded()) {
                                    Utils.lockDeviceOrientation(mForegroundActivity);
                                } else {
                                    mForegroundActivity.setRequestedOrientation(requestOrientation);
                                }
                            }
                        }
                    },100);

                }
				
			} else if (
					requestOrientation != ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
					&& requestOrientation != ActivityInfo.SCREEN_ORIENTATION_FULL_USER
				) {
				
				// Allowed rotate screen only on video was started.
				if ( mForegroundActivity instanceof TopicPageActivity ) {
					// Only reached for requests other than full sensor or full user, which are
					// left free to rotate. The topic page is locked to portrait only until its
					// video has loaded; other activities are always locked.
					boolean isBlockRotate = !((TopicPageActivity) mForegroundActivity).isVideoLoaded();
					
					if ( isBlockRotate ) {
						Utils.lockDeviceOrientationPortrait(mForegroundActivity);
					}
				} else {
					Utils.lockDeviceOrientationPortrait(mForegroundActivity);
				}
			}
		}
		
	}

	/**
	 * Only builds the listener. The lifecycle callbacks enable it on each resume and disable it on
	 * each pause, so no sensor events arrive while no activity is in front.
	 */
	private static void setupOrientationListener() {
		
		mOrientationListener = new OrientationEventListener(mApp, SensorManager.SENSOR_DELAY_NORMAL) {
			
	        @Override
	        public void onOrientationChanged(int orientation) {
	        	callbackOnOrientationChanged(orientation);
	        }
	    };
	}
	
	public static int getCurrentOrientationRealDegree() {
		return MyApplication.mOrientationRealDegree;
	}
	
	public static int getCurrentOrientationMode() {
		return MyApplication.mOrientation;
	}
	
	/**
	 * Each typeface is loaded from assets on startup. Typeface.createFromAsset throws if a file is
	 * missing, so a renamed font asset fails in onCreate.
	 */
	public static void initializeFont() {
		
		FONT_DB_HEAVENT_REGULAR = Typeface.createFromAsset(getAppContext().getAssets(), "fonts/DBHeavent-Light.ttf");
	    FONT_DB_HEAVENT_BOLD = Typeface.createFromAsset(getAppContext().getAssets(), "fonts/DBHeavent-Bold.ttf");
	    FONT_CENTURY_GOTHIC_REGULAR = Typeface.createFromAsset(getAppContext().getAssets(), "fonts/CENTURY-GOTHIC.ttf");
	    
	    // Main font
	    FONT_MAIN_REGULAR = FONT_DB_HEAVENT_REGULAR;
		// The MAIN fields alias the DB Heavent objects. setupFont reads the DB Heavent fields
		// directly for FONT_FAMILY_MAIN, so these aliases matter only to code that reads them.
		FONT_MAIN_BOLD = FONT_DB_HEAVENT_BOLD;
		
	    FONT_SUKHUMVITSET_BOLD = Typeface.createFromAsset(getAppContext().getAssets(), "fonts/sukhumvitset-bold-webfont.ttf");
	    FONT_SUKHUMVITSET_LIGHT = Typeface.createFromAsset(getAppContext().getAssets(), "fonts/sukhumvitset-light-webfont.ttf");
	    FONT_SUKHUMVITSET_MEDIUM = Typeface.createFromAsset(getAppContext().getAssets(), "fonts/sukhumvitset-medium-webfont.ttf");
	    FONT_SUKHUMVITSET_SEMIBOLD = Typeface.createFromAsset(getAppContext().getAssets(), "fonts/sukhumvitset-semibold-webfont.ttf");
	    FONT_SUKHUMVITSET_TEXT = Typeface.createFromAsset(getAppContext().getAssets(), "fonts/sukhumvitset-text-webfont.ttf");
	    FONT_SUKHUMVITSET_THIN = Typeface.createFromAsset(getAppContext().getAssets(), "fonts/sukhumvitset-thin-webfont.ttf");
	    
	}
	
	/**
	 * Picks four typefaces for the family, then applies the one matching the view's current style,
	 * so bold or italic text keeps its look. Families missing a weight borrow one: Sukhumvitset
	 * uses bold for italic, and Century Gothic takes bold and italic from DB Heavent. Example: a
	 * bold TextView with FONT_FAMILY_CENTURY_GOTHIC gets FONT_DB_HEAVENT_BOLD.
	 */
	public static void setupFont(TextView v, int fontFamily) {
		
		if ( v == null ) {
			return;
		}
		
		Typeface fontRegular;
		Typeface fontBold;
		Typeface fontItalic;
		Typeface fontBoldItalic;
		
		switch (fontFamily) {
		
		case FONT_FAMILY_SUKHUMVITSET: 
			fontRegular = FONT_SUKHUMVITSET_TEXT;
			fontBold = FONT_SUKHUMVITSET_BOLD;
			fontItalic = FONT_SUKHUMVITSET_BOLD;
			fontBoldItalic = FONT_SUKHUMVITSET_BOLD;
			break;
			
		case FONT_FAMILY_CENTURY_GOTHIC:
			fontRegular = FONT_CENTURY_GOTHIC_REGULAR;
			fontBold = FONT_DB_HEAVENT_BOLD;
			fontItalic = FONT_DB_HEAVENT_REGULAR;
			fontBoldItalic = FONT_DB_HEAVENT_BOLD;
			break;
			
		case FONT_FAMILY_MAIN:
		case FONT_FAMILY_DB_HEAVENT:
			fontRegular = FONT_DB_HEAVENT_REGULAR;
			fontBold = FONT_DB_HEAVENT_BOLD;
			fontItalic = FONT_DB_HEAVENT_REGULAR;
			fontBoldItalic = FONT_DB_HEAVENT_BOLD;
			break;
			
		default:
			// Unknown family codes leave the view unchanged.
			return;
		}
	    
	    // A view with no typeface counts as style 0, which is Typeface.NORMAL, and gets the
	    // regular face.
	    int style = 
	    	(v.getTypeface() != null)
	    	?  v.getTypeface().getStyle()
	    	: 0 ;
		switch (style) {
		case Typeface.BOLD:
			v.setTypeface(fontBold);
			break;
			
		case Typeface.ITALIC:
			v.setTypeface(fontItalic);
			break;
			
		case Typeface.BOLD_ITALIC:
			v.setTypeface(fontBoldItalic);
			break;
			
		case Typeface.NORMAL: 
			v.setTypeface(fontRegular);
			break;

		default:
			break;
		}
	}

	
	/**
	 * Recurses depth-first. Only leaves that are not ViewGroups reach applyViewFont, which ignores
	 * anything that is not a TextView.
	 */
	public static void applyViewGroupFont(ViewGroup vg, int fontFamily) {
		
		for (int i = 0; i < vg.getChildCount(); i++) {
			View v = vg.getChildAt(i);
			if ( v instanceof ViewGroup ) {
				applyViewGroupFont((ViewGroup) v, fontFamily);
			} else {
				applyViewFont(v, fontFamily);
			}
		}
	}
	
	/**
	 * Sets the family font, then ORs in subpixel text positioning, keeping the view's other paint
	 * flags.
	 */
	public static void applyViewFont(View v, int fontFamily) {
		
		int style = Typeface.NORMAL;
		
		if ( v instanceof TextView ) {
			TextView tv = (TextView)v;
			style = 
		    	(tv.getTypeface() != null)
		    	?  tv.getTypeface().getStyle()
		    	: Typeface.NORMAL ;
		    setupFont(tv, fontFamily);
	    	tv.setPaintFlags(tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		}
	}
	
	/**
	 * Ties mForegroundActivity, the orientation listener and the local receivers to whichever
	 * activity is resumed.
	 */
	private static final class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks{
		
		@Override
	    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	    }

	    @Override
	    public void onActivityStarted(Activity activity) {
	    }

	    @Override
	    public void onActivityResumed(Activity activity) {
	        mForegroundActivity = activity;
	        // Enabled only when the device can detect orientation; otherwise no orientation
	        // callbacks run at all.
	        if(mOrientationListener != null && mOrientationListener.canDetectOrientation()){ //detect orientation
	            mOrientationListener.enable();
	        }
	        // Registered again on each resume and removed on each pause, so alert dialogs only
	        // appear over a resumed activity.
	        registerLocalBroadcastReceivers();
	    }

	    @Override
	    public void onActivityPaused(Activity activity) {
	        // Unregister while the activity is still known, so the reminder receiver is released too
	        unregisterLocalBroadcastReceivers();
	        // Cleared only after unregistering, because the unregister step uses the activity as
	        // its context.
	        mForegroundActivity = null;
	        if(mOrientationListener != null){
	            mOrientationListener.disable();
	        }
	    }

	    @Override
	    public void onActivityStopped(Activity activity) {
	    }

	    @Override
	    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	    }

	    @Override
	    public void onActivityDestroyed(Activity activity) {
	    }
		
	}

	/**
	 * Returns null while no activity is resumed.
	 */
	public static Activity getForegroundActivity() {
		return MyApplication.mForegroundActivity;
	}

	/**
	 * Builds the receivers once; the lifecycle callbacks register them later. The FCM receiver
	 * turns an FCM_ALERT_DIALOG broadcast into a dialog on the resumed activity, using the
	 * messageTitle, messageBody, epgName and feedItemString extras. A broadcast that arrives with
	 * no resumed activity is dropped.
	 */
	public static void initLocalBroadcastReceivers(){
		mFCMAlertDialogReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final Activity activity = getForegroundActivity();
			if (activity == null) return;

			final String messageTitle = intent.getStringExtra("messageTitle");
			final String messageBody = intent.getStringExtra("messageBody");
			final String epgName = intent.getStringExtra("epgName");
			final String feedItemString = intent.getStringExtra("feedItemString");
	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        
	        // Without a feed item the dialog only informs the user and has a single OK button.
	        if ( feedItemString == null ) {
	        	builder.setTitle(messageTitle)
				        .setMessage(messageBody)
				        .setIcon(R.drawable.icon_alert)
				        .setPositiveButton(
								android.R.string.ok,
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
									}
								} );
	        } else {
	        	// With a feed item, OK logs an analytics event and opens the topic page for that
	        	// item, while Cancel just closes the dialog.
	        	builder.setTitle(messageTitle)
			        .setMessage(messageBody)
			        .setIcon(R.drawable.icon_alert)
			        .setPositiveButton(
							android.R.string.ok,
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();

									TCAnalytic analytic = TCAnalytic.Companion.getInstant(activity);
									String eventName = activity.getResources().getString(R.string.show_program_by_push_noti);
									// The feed item JSON is parsed only when OK is tapped, and the
									// same raw string is passed on to the topic page.
									FeedItem feedItem = new Gson().fromJson( feedItemString, FeedItem.class);
									analytic.sendEvents("", eventName, eventName, "",
											feedItem.getNam_channel_th(),
											feedItem.getNam_epg_th(),
											feedItem.getNam_epg_th(),
											feedItem.getCommunity()
											, 0
									);


									// Topics opened from a notification always get post id 0, no
									// keyboard and the HOME source.
									Intent indent = new Intent(activity, TopicPageActivity.class);
									indent.putExtra("EXTRA_TOPIC_TITLE", epgName);
									indent.putExtra("EXTRA_TOPIC_POST_ID", 0);
									indent.putExtra("EXTRA_TOPIC_OBJECT", feedItemString);
									indent.putExtra("EXTRA_TOPIC_SHOW_KEYBOARD", false);
									indent.putExtra("EXTRA_TOPIC_SOURCE", FeedTopicFragment.SOURCE.HOME.name());
									activity.startActivity(indent);
								}
							} )
			        .setNegativeButton(
							android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							} );
	        }
	        
	        builder.create().show();
	    }
	};
		// The reminder receiver is created only on API 26 and above; elsewhere it stays null and
		// the register and unregister steps skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			//FOR Noti Alarm
			mReminderAlarmReceiver = new ReminderAlarmReceiver();
		}
}

	private static void registerLocalBroadcastReceivers() {
		// Uses the resumed activity as the context, so it must run after onActivityResumed has set
		// mForegroundActivity.
		LocalBroadcastManager.getInstance(mForegroundActivity).registerReceiver((mFCMAlertDialogReceiver),
				new IntentFilter("FCM_ALERT_DIALOG")
		);
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
			if (mForegroundActivity == null) return;
			if (mReminderAlarmReceiver == null) return;
			// The reminder receiver listens on the local bus for the DISPLAY_NOTIFICATION action
			// with the default category.
			IntentFilter intentFilter = new IntentFilter("android.media.action.DISPLAY_NOTIFICATION");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			LocalBroadcastManager.getInstance(mForegroundActivity).registerReceiver((mReminderAlarmReceiver),
					intentFilter
			);
			Log.d("BroadcastReceivers", "registerReceiver " + mForegroundActivity.getLocalClassName());
		}

	}

	private static void unregisterLocalBroadcastReceivers() {
		// Called from onActivityPaused while mForegroundActivity still holds the pausing activity.
		LocalBroadcastManager.getInstance(MyApplication.mForegroundActivity).unregisterReceiver(mFCMAlertDialogReceiver);

		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
			if (mForegroundActivity == null) return;
			if (mReminderAlarmReceiver == null) return;
			LocalBroadcastManager.getInstance(mForegroundActivity).unregisterReceiver(mReminderAlarmReceiver);
			Log.d("BroadcastReceivers", "unregisterReceiver " + mForegroundActivity.getLocalClassName());
		}

	}

	/**
	 * Creates one Tracker from the global_tracker config on first call and reuses it after that.
	 * The method is synchronized so concurrent first calls share that instance, and it needs
	 * onCreate to have set sAnalytics first.
	 */
	synchronized public Tracker getDefaultTracker() {
	    if (sTracker == null) {
	      sTracker = sAnalytics.newTracker(R.xml.global_tracker);
	    }
	    return sTracker;
	}
	
}
