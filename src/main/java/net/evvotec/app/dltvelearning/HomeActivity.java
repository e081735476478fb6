/*
 * Hosts the main four-tab screen (feed, VOD, live and TV guide) in a ViewPager tied to a TabLayout
 * and a navigation drawer, and handles login gating, logout and warning, snackbar and progress UI.
 * Drawer actions, tab taps, page swipes and activity results all end in doSelectTab or a pager
 * switch, which keep mCurrentSelectedTabIdx and the app-bar title in step. The guide fragments
 * report clicks and reminder requests back here, and those are forwarded to analytics,
 * TopicPageActivity or the CFSReminderManager singleton. EventBus reminder events are received
 * only between onStart and onStop, when the activity is registered. mAllowCommit is true from
 * onCreate or onResume until onSaveInstanceState.
 */
package net.evvotec.app.dltvelearning;

import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.bumptech.glide.Glide;
import com.facebook.login.LoginManager;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.evvotec.app.dltvelearning.adapter.CommunityAdapter;
import net.evvotec.app.dltvelearning.adapter.ContentTabPagerAdapter;
import net.evvotec.app.dltvelearning.cfsreminder.CFSReminderManager;
import net.evvotec.app.dltvelearning.model.CommunityItem;
import net.evvotec.app.dltvelearning.model.FeedItem;
import net.evvotec.app.dltvelearning.vod.VodFragment;
import net.evvotec.app.dltvelearning.webapi.datamodel.TCReminderItem;
import net.evvotec.app.jarvis.TVGuideMultiViewFragment;
import net.evvotec.app.jarvis.TVGuideSingleViewFragment;
import net.evvotec.app.jarvis.eventbus.AddReminderEvent;
import net.evvotec.app.jarvis.eventbus.DeleteReminderEvent;
import net.evvotec.app.jarvis.eventbus.GetReminderEvent;
import net.evvotec.app.jarvis.interfaces.EpgItemClickedListener;
import net.evvotec.app.jarvis.models.ChannelModel;
import net.evvotec.app.jarvis.models.DateSelectorModel;
import net.evvotec.app.jarvis.models.EpgModel;
import net.evvotec.app.jarvis.reminder.GetReminderResponseTo;
import net.evvotec.app.jarvis.reminder.ReminderManager;
import net.evvotec.lib.CommonAppInterface;
import net.evvotec.lib.media.util.EpisodeHolder;
import net.evvotec.util.ReminderUtils;
import net.evvotec.util.SearchViewController;
import net.evvotec.util.Utils;
import net.evvotec.widget.ConfirmExitDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeActivity extends AppCompatActivity implements
View.OnClickListener,
CommonAppInterface,
OnFragmentInteractionListener,
NavigationDrawerFragment.NavigationDrawerCallbacks,
EpgItemClickedListener,
TVGuideSingleViewFragment.TVGuideSingleViewListener,
TVGuideMultiViewFragment.TVGuideMultiViewListener,
CommunityAdapter.OnCommunityItemClickListener,
ViewPager.OnPageChangeListener,
TabLayout.OnTabSelectedListener,
ReminderManager.ReminderManagerListener,
CFSReminderManager.CFSReminderCallback {
    private final static String TAG = "HomeActivity";
    /**
     * Intent extra that, when true, makes onStart show the connection-failed warning once, one
     * second after start.
     */
    public static final String EXTRA_NOTIFY_NETWORK_FAILED = "EXTRA_NOTIFY_NETWORK_FAILED";
    public static final String EXTRA_SHOW_LOGIN_PAGE = "EXTRA_SHOW_LOGIN_PAGE";
    /**
     * Index into the pager order built in initViewPagerAdapter (0 home, 1 vod, 2 live, 3 tvguide),
     * so the default tab is live.
     */
    public static final int DEFAULT_TAB_PAGE_INDEX = 2;

    private ContentTabPagerAdapter mHomeTabPagerAdapter;
    private ViewPager mTabViewPager;

    private AQuery aq;
    private boolean bShowNetworkFailed = false;

    private boolean bMustShowAnnouncement = true;
    public int mCurrentSelectedTabIdx = DEFAULT_TAB_PAGE_INDEX; // Default
    /**
     * These two keys are read both from launch intent extras and from saved instance state, and
     * written only to saved state.
     */
    private static final String EXTRA_MENU_CURRENT_ACTION = "EXTRA_MENU_CURRENT_ACTION";
    private static final String EXTRA_MENU_CURRENT_INDEX = "EXTRA_MENU_CURRENT_INDEX";
    /**
     * Last drawer action accepted by onNavigationDrawerItemSelected; actions that need login, such
     * as reminder or interest, are still stored here when the user is sent to log in instead.
     */
    private String mCurrentMenuAction = "home"; // Default

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Only the most recent snackbar is kept, so the back key and hideSnackbar can dismiss just
     * that one.
     */
    private Snackbar mSnackbar =null;
    private SearchView mSearchView = null;
    private MenuItem mSearchMenuItem = null;

    private TCAnalytic mTCAnalytic;

    private FeedTopicFragment mFeedTopicFragment;
    private VodFragment mVodFragment;
    private LiveTabFragment mLiveTabFragment;
    private TVGuideSingleViewFragment mEpgSingleViewFragment;
    private TVGuideMultiViewFragment mEpgMultiViewFragment;

    private LiveViewModel mViewModel = null;

    private FusedLocationProviderClient mFusedLocationClient = null;
    private com.google.android.gms.location.LocationCallback mLocationCallback = null;

    private TabLayout tabLayout;

    /**
     * True after onCreate or onResume and false once onSaveInstanceState runs; allowFragmentCommit
     * exposes it so fragment transactions can be skipped after state is saved, where Android would
     * reject a commit.
     */
    private boolean mAllowCommit;



    private CFSReminderManager reminderManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAllowCommit = true;

        // Phones and small tablets get a fixed orientation; only large tablets may rotate.
        if(!(Utils.isTabletLarge(this))) {
            Utils.lockDeviceOrientation(this);
        }
        setContentView(R.layout.activity_home);

        // SETTING Network
        net.evvotec.app.jarvis.Globals.URL_JARVIS_SERVER = System.getProperty("jarvis.url", "https://epg-api.example/");

        // Setting UUID
        String id;
        id = Utils.getAppInstallationId(HomeActivity.this);
        Globals.setUUID(id);

        mTabViewPager = findViewById(R.id.view_pager);
        // The pager and its adapter must exist before doSelectTab is called at the end of onCreate
        // and in onResume.
        initViewPagerAdapter();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mCurrentMenuAction = extras.getString(EXTRA_MENU_CURRENT_ACTION, "home");
            // The tab index defaults to 0 when the key is absent, unlike DEFAULT_TAB_PAGE_INDEX.
            mCurrentSelectedTabIdx = extras.getInt(EXTRA_MENU_CURRENT_INDEX, 0);
            bShowNetworkFailed = extras.getBoolean(EXTRA_NOTIFY_NETWORK_FAILED, false);
        } else {
            if(savedInstanceState != null) {
                mCurrentMenuAction = savedInstanceState.getString(EXTRA_MENU_CURRENT_ACTION, "home");
                mCurrentSelectedTabIdx = savedInstanceState.getInt(EXTRA_MENU_CURRENT_INDEX, 0);
            }
        }

        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        aq = new AQuery(HomeActivity.this);
        aq.id(R.id.text_app_bar_title).typeface(MyApplication.FONT_MAIN_REGULAR);
        aq.id(R.id.warning_bar).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aq.id(R.id.warning_bar).animate(android.R.anim.fade_out).invisible();
            }
        });

        // Set up the drawer.
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // setUp needs the drawer layout from setContentView, so the fragment lookup must follow
        // the layout inflation above.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout);

        doUpdateDrawerMenu();
        // doSelectTab also writes mCurrentSelectedTabIdx, so after this call it holds 2 whatever
        // value the extras or saved state gave it.
        doSelectTab(DEFAULT_TAB_PAGE_INDEX);


        mViewModel = new ViewModelProvider(this).get(LiveViewModel.class);

        // Registers this activity as the guide reminder listener on the shared singleton;
        // onReminderRequest and the add/delete requests then arrive here.
        ReminderManager.Companion.getInstant().setReminderManagerListener(this);
        reminderManager = CFSReminderManager.Companion.getInstant();

        mTCAnalytic = TCAnalytic.Companion.getInstant(this);

        showInstructionOrAnnouncement();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with unregister in onStop, so the @Subscribe handlers only
        // run while the activity is started.
        EventBus.getDefault().register(this);

        if(bShowNetworkFailed)
        {
            // The Handler is created on the main thread, so the runnable runs there; clearing the
            // flag afterwards keeps the warning from reappearing on later starts.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideWorkingBar();
                    warningConnectionFailed();
                    bShowNetworkFailed = false;
                }
            }, 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables fragment commits that onSaveInstanceState disabled.
        mAllowCommit = true;

        mNavigationDrawerFragment.updateDrawerMenu();
        // Users who have not yet learned the drawer see it open, and closeDrawerMenu shuts it two
        // seconds later.
        if(!mNavigationDrawerFragment.isUserLearnedDrawer()){
            closeDrawerMenu();
        }

        // Re-selecting the stored tab also refreshes the app-bar title and sends the screen
        // analytics.
        doSelectTab(mCurrentSelectedTabIdx);

        mViewModel.reloadLiveFeedModels(true);

        updateTopicToFCM();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

        // Both fields must be non-null, since removeLocationUpdates needs the exact callback that
        // was registered.
        if(mFusedLocationClient != null && mLocationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Cleared before super saves state, so any commit check made from now on sees false.
        mAllowCommit = false;
        outState.putString(EXTRA_MENU_CURRENT_ACTION, mCurrentMenuAction);
        outState.putInt(EXTRA_MENU_CURRENT_INDEX, mCurrentSelectedTabIdx);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the root activity of the task trims the AQuery disk cache; the two byte counts,
        // 20,000,000 and 5,000,000, are passed as AQuery's trigger and target sizes.
        if(isTaskRoot())
            AQUtility.cleanCache(AQUtility.getCacheDir(this), 20 * 1000 * 1000, 5 * 1000 * 1000);
    }

    @Override
    public void onLowMemory() {
        // Image Loader
        BitmapAjaxCallback.clearCache();
        // Glide
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        // TRIM_MEMORY_RUNNING_LOW is 10, so RUNNING_CRITICAL (15), UI_HIDDEN (20) and the
        // background levels clear both image caches, while RUNNING_MODERATE (5) does not.
        if(level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            // Image Loader
            BitmapAjaxCallback.clearCache();
            // Glide
            Glide.get(this).clearMemory();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses during finishing are reported as unhandled without any handling here.
        if(this.isFinishing())
            return false;
        // Back first closes whatever is open on top, in this order: drawer, visible snackbar,
        // expanded search view; each consumes the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (mNavigationDrawerFragment.isDrawerOpen()) {
                mNavigationDrawerFragment.closeDrawerMenu();
                return true;
            } else if ((mSnackbar != null) && (mSnackbar.isShown())) {
                mSnackbar.dismiss();
                return true;
            } else if ((mSearchView != null) && (!mSearchView.isIconified())) {
                mSearchView.setIconified(true);
                return true;
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Tablets and TV ask for confirmation through a dialog instead of leaving; phones call
            // finish() and still pass the key to super.
            if (Utils.isTabletSmall(this) || Utils.isTabletLarge(this) || Utils.isAndroidTV(this)) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ConfirmExitDialog dialog = new ConfirmExitDialog();
                dialog.show(ft,"exit_dialog");
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // The search item may be absent from the inflated menu, in which case mSearchView stays
        // null and the back key skips the search check.
        mSearchMenuItem = menu.findItem(R.id.action_search);
        if (mSearchMenuItem != null) {
            mSearchView = (SearchView) mSearchMenuItem.getActionView();
        }

        SearchViewController searchViewController = new SearchViewController(this, menu, new SearchViewController.SearchViewCallback() {
            @Override
            public void doQuery(String terms) {
                // The search view is collapsed before the search screen opens, so it is not left
                // expanded on return.
                menu.findItem(R.id.action_search).collapseActionView();
                Globals.startSearchActivity(HomeActivity.this, terms);
            }
        });

        searchViewController.onCreateOptionsMenu();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options-menu selection hides the connection warning bar first.
        hideWarning();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d(TAG, "REQ: " + requestCode + " , RESULT: " + resultCode);
        switch (requestCode) {
            // back from login
            case 1001:
                // After request 1001 the feed tab is replaced by the live tab only when the feed
                // tab is current, and the guide's reminders are reloaded for whichever user is now
                // signed in.
                if(mCurrentSelectedTabIdx == 0 && mFeedTopicFragment != null) {
                    doSelectTab(2);
                }
                if((getEpgSingleViewFragment()) != null) {
                    getEpgSingleViewFragment().reloadReminderList(Globals.getFirebaseUID());
                }
                break;
            case 1007:
                if(resultCode == 2003) {
                    doSelectTab(1);
                }
                break;
            // back from the multi-channel TV guide
            case 1009:
                if(resultCode == 2005) {
                    // The multi-channel screen's choice is applied only when it returns result
                    // 2005 with data; a missing back_channelid falls back to channel 0.
                    if ((getEpgSingleViewFragment()) != null && (intent != null)) {
                        doSelectTab(3);
                        int channelId = intent.getIntExtra("back_channelid", 0);
                        String dayOfMonth = intent.getStringExtra("back_dayofmonth");
                        getEpgSingleViewFragment().selectChannelAndDayOfMonth(channelId, dayOfMonth);
                    }
                }
                break;
            case 1010:
                if(resultCode == 2004 && (getEpgSingleViewFragment()) != null) {
                    getEpgSingleViewFragment().reloadReminderList(Globals.getFirebaseUID());
                }
                break;
        }
        // Result 2000 finishes this activity whatever request produced it, after the
        // request-specific handling above.
        if(resultCode == 2000) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {

        }
    }

    void showInstructionOrAnnouncement() {
        if(!Globals.getAlreadyShowInstruction()) {
            Log.d(TAG, "will show Instruction");
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            InstructionDialogFragment dialog;
            // Looking up the tag first avoids stacking a second instruction dialog, for example
            // when the activity is recreated while one is still shown.
            if ((getSupportFragmentManager().findFragmentByTag("instruction_dialog")) == null) {
                dialog = InstructionDialogFragment.Companion.newInstance();
                dialog.show(ft, "instruction_dialog");
            }
            ft.addToBackStack(null);
        } else {
            Log.d(TAG, "not show Instruction");
        }

    }

    /**
     * Uses the Firebase UID as the FCM identifier, or the string "0" when no user is signed in.
     */
    public void updateTopicToFCM() {
        String id;
        if(!Globals.getFirebaseUID().isEmpty())
            id = Globals.getFirebaseUID();
        else
            id = "0";

        AppDataModel.Companion.getInstance().updateTopicAndTokenToFCM(id);
    }

    void closeDrawerMenu() {
        // The Handler belongs to the calling thread's looper; posting through runOnUiThread
        // schedules the two-second delay from the UI thread.
        final Handler handler = new Handler();
        Runnable closeDrawerRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "closeDrawerMenu " + mNavigationDrawerFragment.isDrawerOpen());
                if(mNavigationDrawerFragment != null)
                    mNavigationDrawerFragment.closeDrawerMenu();
            }
        };
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(closeDrawerRunnable, 2000);
            }
        });
    }

    public boolean allowFragmentCommit() {
        return mAllowCommit;
    }

    @Override
    public void onNavigationDrawerItemSelected(String menuAction) {
        Log.d(TAG, "onNavigationDrawerItemSelected: selected action = " + menuAction);

        // Require Login at this case
        if((Globals.getFirebaseUID().isEmpty()) && (menuAction.equals("remote"))) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doSelectTab(mCurrentSelectedTabIdx);
                }
            }, 500);
            // Request Login first
            showConfirmLogin();
            return;
        }
        mCurrentMenuAction = menuAction;
        // Action names map to pager indexes in the order initViewPagerAdapter adds pages: home 0,
        // vod 1, live 2, epg 3. Unknown actions are stored but do nothing.
        if(mCurrentMenuAction.equals("home")) {
            doSelectTab(0); return;
        } else if(mCurrentMenuAction.equals("vod")) {
            doSelectTab(1); return;
        } else if(mCurrentMenuAction.equals("live")) {
            doSelectTab(2);
            return;
        } else if(mCurrentMenuAction.equals("epg")) {
            doSelectTab(3);
            return;
        } else if(mCurrentMenuAction.equals("reminder")) {
            if (Globals.getFirebaseUID().isEmpty()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doSelectTab(mCurrentSelectedTabIdx);
                    }
                }, 500);
                // Request Login first
                showConfirmLogin();
                return;
            }
            Globals.startReminderActivity(this);
            return;
        } else if(mCurrentMenuAction.equals("interest")) {
            if (Globals.getFirebaseUID().isEmpty()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doSelectTab(mCurrentSelectedTabIdx);
                    }
                }, 500);
                // Request Login first
                showConfirmLogin();
                return;
            }
            Globals.startInterestActivity(this);
            return;
        } else if(mCurrentMenuAction.equals("logout")) {
            doLogout();
            return;
        } else if(mCurrentMenuAction.equals("login")) {
            gotoLogin();
            return;
        } else if (mCurrentMenuAction.equals("profile")) {
            // Profile opens the about screen for signed-in users and falls back to the login
            // screen otherwise.
            if(Globals.isLogin()) {
                gotoProfile();
            } else {
                gotoLogin();
            }
            return;
        } else if (mCurrentMenuAction.equals("terms")) {
            Globals.startWebViewActivity(this, getString(R.string.title_menu_terms), getString(R.string.TERMS_URL), true, false);
            return;
        } else if (mCurrentMenuAction.equals("privacy")) {
            Globals.startWebViewActivity(this, getString(R.string.title_menu_privacy), getString(R.string.PRIVACY_URL), true, false);
            return;
        }
    }

    private void initViewPagerAdapter() {
        String memberUid = Globals.getFirebaseUID();

        // All five fragments are created, but only four go into the pager: the guide slot gets the
        // multi-view fragment on large tablets and the single-view one elsewhere.
        mFeedTopicFragment = FeedTopicFragment.newInstance(0, 0, FeedTopicFragment.SOURCE.HOME);
        mVodFragment = VodFragment.newInstance();
        mLiveTabFragment = LiveTabFragment.newInstance();
        mEpgSingleViewFragment = TVGuideSingleViewFragment.newInstance(true, memberUid, 0);
        mEpgMultiViewFragment = TVGuideMultiViewFragment.newInstance();

        // Both guide fragments report to this activity, so clicks and reminder requests arrive
        // here whichever one is in the pager.
        mEpgSingleViewFragment.setOnEpgItemClickedListener(this);
        mEpgSingleViewFragment.setTVGuideListener(this);
        mEpgMultiViewFragment.setOnEpgItemClickedListener(this);
        mEpgMultiViewFragment.setTVGuideListener(this);

        mEpgSingleViewFragment.setMemberUid(Globals.getFirebaseUID());
        mEpgMultiViewFragment.setMemberUid(Globals.getFirebaseUID());

        mHomeTabPagerAdapter = new ContentTabPagerAdapter(getSupportFragmentManager(), false);
        mHomeTabPagerAdapter.addFragment(mFeedTopicFragment, "home");
        mHomeTabPagerAdapter.addFragment(mVodFragment, "vod");
        mHomeTabPagerAdapter.addFragment(mLiveTabFragment, "live");
        mHomeTabPagerAdapter.addFragment(Utils.isTabletLarge(this) ? mEpgMultiViewFragment : mEpgSingleViewFragment, "tvguide");
        mTabViewPager.setAdapter(mHomeTabPagerAdapter);
        // With four pages, a limit of 4 keeps every page alive off screen, so tab switches do not
        // recreate fragments.
        mTabViewPager.setOffscreenPageLimit(4);
        mTabViewPager.addOnPageChangeListener(this);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(mTabViewPager);

        // icon and title for each tab
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            int titleId = -1;
            int iconId = -1;
            // Covers exactly indexes 0 to 3; a fifth page would reach setIcon with -1 and needs
            // its own case here.
            switch (i) {
                case 0:
                    iconId = R.drawable.icon_tab_home;
                    titleId = R.string.title_menu_home;
                    break;
                case 1:
                    iconId = R.drawable.icon_tab_vod;
                    titleId = R.string.title_menu_vod;
                    break;
                case 2:
                    iconId = R.drawable.icon_tab_live;
                    titleId = R.string.title_menu_live;
                    break;
                case 3:
                    iconId = R.drawable.icon_tab_epg;
                    titleId = R.string.title_menu_epg;
                    break;
            }

            tabLayout.getTabAt(i).setIcon(iconId);
            tabLayout.getTabAt(i).setContentDescription(titleId);
        }
        tabLayout.addOnTabSelectedListener(this);
        // The underline indicator is hidden; the selected tab is instead marked by the icon tint
        // set in changeColorOnTabSelected.
        tabLayout.setSelectedTabIndicatorHeight(0);
    }

    private void changeColorOnTabSelected(TabLayout.Tab tab) {
        // Drawable.setTint exists from API 21, so older devices keep the default icon colours but
        // still switch pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                // Every icon is reset to black before the selected one is tinted, so only one tab
                // is highlighted at a time.
                tabLayout.getTabAt(i).getIcon().setTint(ContextCompat.getColor(this, R.color.black));
            }
            tab.getIcon().setTint(ContextCompat.getColor(this, R.color.color_tab_indicator));
        }

        int tabIndex = tab.getPosition();
        mTabViewPager.setCurrentItem(tabIndex, false);
        Globals.doSendScreen(this, tabIndex);
    }

    void removeFcmToken(String fcm_device_token) {
        if(fcm_device_token.isEmpty())
            return;
    }

    void clearUserData() {
        // Empty strings mark the signed-out state; the rest of this class treats an empty Firebase
        // UID as not logged in.
        Globals.setFirebaseUID("");
        Globals.setUserDSPName("");
        Globals.setUserProfileImg("");
        Globals.setSignInProviderID("");
        Globals.setEmail("");
        Globals.setPassword("");
        Globals.setGoogleIdToken("");
        Globals.setTwtAuthToken("");
        Globals.setTwtAuthTokenSecret("");

        // After the stored values are cleared, the Firebase, Facebook and Google sessions are
        // ended and local reminder notifications are removed.
        MyFirebaseDBUtil.INSTANCE.signOut();

        LoginManager.getInstance().logOut();
        Globals.googleLogout(HomeActivity.this);

        ReminderUtils.removeAllLocalReminderNotify(HomeActivity.this);
    }

    private void doLogout() {
        // The FCM token is read before clearUserData runs, then the FCM topic is cleared and the
        // login screen opened.
        String fcmDeviceToken = MyFirebaseMessagingService.getFcmDeviceToken();
        removeFcmToken(fcmDeviceToken);
        clearUserData();
        AppDataModel.Companion.getInstance().clearTopicToFCM();
        gotoLogin();
    }

    private void gotoLogin() {
        Log.d(TAG, "gotoLogin");
        Globals.startLoginActivity(this);
        // Reminders are fetched only when a UID is already stored; straight after logout the UID
        // is empty, so no fetch happens.
        if (!Globals.getFirebaseUID().isEmpty()) {
            ReminderUtils.getReminderWithManager(MyApplication.getAppContext());
        }
    }

    private void gotoProfile() {
        Globals.startAboutActivity(this);
    }

    @Subscribe
    public void onAddReminder(AddReminderEvent e) {
        if (!e.isSuccess()) {
            return;
        }

        EpisodeHolder eh = new EpisodeHolder();
        // The long program id is narrowed to int, so only ids within int range carry over
        // unchanged.
        eh.idPg = (int) e.getProgramId();
        eh.idCh = e.getChannelId();
        eh.pgName = e.getProgramName();
        // The second argument, 0 here and 1 in onDeleteReminder, is the only difference between
        // the add and delete handlers.
        ReminderUtils.updateReminderOfProgram(this, 0, null, eh);
    }

    @Subscribe
    public void onDeleteReminder(DeleteReminderEvent e) {
        if (!e.isSuccess()) {
            return;
        }
        EpisodeHolder eh = new EpisodeHolder();
        eh.idPg = (int) e.getProgramId();
        eh.idCh = e.getChannelId();
        eh.pgName = e.getProgramName();
        ReminderUtils.updateReminderOfProgram(this, 1, null, eh);
    }

    @Subscribe
    public void onGetReminder(GetReminderEvent e) {
        // A failed fetch is only logged; a successful one triggers no further work here.
        if (!e.isSuccess()) {
            Log.w(TAG, "Failed to get reminder list");
            return;
        }
    }

    /**
     * Returns the single-view guide created in initViewPagerAdapter whether or not it sits in the
     * pager, so it is non-null once onCreate has run, also on large tablets.
     */
    public TVGuideSingleViewFragment getEpgSingleViewFragment()
    {
        return mEpgSingleViewFragment;
    }

    @Override
    public void onEpgItemClicked(String channel_name, String channel_logo, EpgModel epgModel, Boolean isSingleViewCllicked, int channelId) {
        try {

            FeedItem item = new FeedItem(epgModel);

            String screen = "";
            // Screen and action labels depend on which guide view raised the click, keeping
            // single-view and multi-view analytics apart.
            if (isSingleViewCllicked) {
                screen = getResources().getString(R.string.screen_tvguide);
            } else {
                screen = getResources().getString(R.string.screen_tvguide_multiview);
            }
            String action = "";
            if (isSingleViewCllicked) {
                action = getResources().getString(R.string.show_program_by_tvguide_singleview_list);
            } else {
                action = getResources().getString(R.string.show_program_by_tvguide_multiview_list);
            }
            Date d = Utils.parseStdDateTime(item.getEpg_start());
            // Formats the programme start as weekday abbreviation, comma, then year-month-day in
            // the device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("EE,yyyy-MM-dd", Locale.getDefault());
            // The channel id is sent plus one, so channel 0 is reported as 1.
            mTCAnalytic.sendEvents(screen,action,action,sdf.format(d), item.getNam_channel_th(),item.getNam_epg_th(),item.getNam_epg_th(),item.getCommunity(),channelId + 1);

            Intent intent = new Intent(this, TopicPageActivity.class);
            intent.putExtra("EXTRA_TOPIC_TITLE",item.getNam_epg_th());
            intent.putExtra("EXTRA_TOPIC_POST_ID",0);
            // The programme travels to TopicPageActivity as FeedItem JSON with post id 0; any
            // exception on the way, such as a start time that fails to parse, is logged and no
            // page opens.
            Gson gson = new Gson();
            String json = gson.toJson(item, FeedItem.class);
            intent.putExtra("EXTRA_TOPIC_OBJECT",json);
            intent.putExtra("EXTRA_TOPIC_SHOW_KEYBOARD", false);
            intent.putExtra("EXTRA_TOPIC_SOURCE", FeedTopicFragment.SOURCE.HOME.name());
            startActivity(intent);
        } catch (Exception e) {
            Utils.logError(TAG, e);
        }
    }

    @Override

    public void onGotoMultiChannelView() {
        Intent intent = new Intent(this, TVGuideMultiChannelActivity.class);
        // The current channel and day are passed only when the single-view fragment exists;
        // request code 1009 is what onActivityResult matches when the multi-channel screen
        // returns.
        if(mEpgSingleViewFragment != null){
            intent.putExtra("EXTRA_CHANNEL_ID", mEpgSingleViewFragment.getChannelId());
            intent.putExtra("EXTRA_DAY_OF_MONTH", mEpgSingleViewFragment.getDayOfMonth());
        }
        //starts getting the result back from multichannel view
        startActivityForResult(intent, 1009);
    }

    @Override
    public void onRequireMember() {
        showConfirmLogin();
    }


    @Override
    public void onSelectedChannel(ChannelModel channelModel) {
        String action = getResources().getString(R.string.tvguide_singleView_action_select_channel);
        mTCAnalytic.sendEvents(getResources().getString(R.string.screen_tvguide),action,"ChannelSelected",channelModel.getName(),channelModel.getName(),"","", "",0);
    }

    @Override
    public void onSelectedDate(DateSelectorModel dateModel) {
        String action = getResources().getString(R.string.tvguide_singleView_action_select_date);
        // The date label is the day-of-week name and the simple date joined by a comma.
        mTCAnalytic.sendEvents(getResources().getString(R.string.screen_tvguide),action,"DateSelected",dateModel.dayOfWeekName + "," + dateModel.simpleDate,"","","","",0);
    }

    @Override
    public void onMultiViewSelectChannel(int position, String name) {

    }

    public void showWorkingBarIndeterminate() {
        aq.id(R.id.progressbar_indeterminate).visible();
        if (aq.id(R.id.progressbar_indeterminate).getProgressBar() != null) {
            // SRC_IN recolours the spinner drawable orange while keeping its shape.
            aq.id(R.id.progressbar_indeterminate).getProgressBar().getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_orange), PorterDuff.Mode.SRC_IN);
        }
    }

    public void hideWorkingBarIndeterminate() {
        aq.id(R.id.progressbar_indeterminate).gone();
    }

    @Override
    public void warningNoConnection() {
        Toast.makeText(this, R.string.title_device_offline, Toast.LENGTH_LONG).show();
    }

    @Override
    public void warningConnectionFailed() {
        // The bar is shown only when the network is up and the activity is not finishing; any
        // other case, including finishing, falls back to the offline toast.
        if ((Utils.isNetworkOnline(this)) && (!isFinishing())) {
            aq.id(R.id.text_warning).text(R.string.title_connection_failed);
            aq.id(R.id.warning_bar).visible();
        } else {
            warningNoConnection();
        }
    }

    @Override
    public void onWarningConnectionFailed() {
        warningConnectionFailed();
    }

    @Override
    public void hideWarning() {
        aq.id(R.id.warning_bar).invisible();
    }

    @Override
    public void showAlertDialog(int iconId, int msgId) {
        Utils.showAlertDialog(this, iconId, msgId);
    }

    @Override
    public void showAlertDialog(int iconId, String msg) {
        Utils.showAlertDialog(this, iconId, msg);
    }

    @Override
    public void showWorkingBar() {
        showWorkingBarIndeterminate();
        aq.id(R.id.progressbar_loading).visible();
    }

    @Override
    public void hideWorkingBar() {
        hideWorkingBarIndeterminate();
        aq.id(R.id.progressbar_loading).gone();
    }

    public void showConfirmLogin() {
        // Confirming dismisses the dialog before opening login; cancelling leaves the current
        // screen as it is.
        DialogInterface.OnClickListener confirmLogin = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                gotoLogin();
            }
        };
        Utils.showConfirmDialog(this, R.drawable.icon_menu_profile2, R.string.dialog_title_login, getString(R.string.msg_please_login), confirmLogin);
    }

    @Override
    public void showSnackbar(int actionId, int msgId) {
        // Short form with duration 0 and no action listener.
        showSnackbar(actionId, msgId, 0, null);
    }

    @Override
    public void showSnackbar(int actionId, int msgId, int duration, View.OnClickListener onClickListener) {
        mSnackbar = Utils.getSnackbar(this, actionId, msgId, duration, onClickListener);
        mSnackbar.show();
    }

    @Override
    public void hideSnackbar() {
        if(mSnackbar != null)
            mSnackbar.dismiss();
    }

    public int getCurrentSelectedTab() {
        return mCurrentSelectedTabIdx;
    }
    private void showTabTitle(int tabIndex) {
        if(getSupportActionBar() == null)
            return;
        // Indexes outside 0 to 3 keep the generic home title.
        int titleId = R.string.title_home;
        switch (tabIndex) {
            case 0:     titleId = R.string.title_menu_home;break;
            case 1:      titleId = R.string.title_menu_vod; break;
            case 2:     titleId = R.string.title_menu_live; break;
            case 3:
                titleId = R.string.title_menu_epg;
                // The screen name sent for the guide tab follows the same large-tablet test that
                // chose the guide fragment in initViewPagerAdapter.
                if (Utils.isTabletLarge(this)) {
                    mTCAnalytic.sendScreens(getString(R.string.screen_tvguide_multiview));
                }else{
                    mTCAnalytic.sendScreens(getString(R.string.screen_tvguide));
                 }
                 break;
        }

        final ImageView appLogoIcon = findViewById(R.id.image_app_bar_logo);
        TextView tvTitle = findViewById(R.id.text_app_bar_title);
        // The logo is hidden and the text title shown, so once any tab is selected the app bar
        // displays a title rather than the logo.
        if (appLogoIcon != null) appLogoIcon.setVisibility(View.GONE);
        if (tvTitle != null) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(titleId);
        }
    }

    public void doSelectTab(int tabIndex) {
        showTabTitle(tabIndex);
        // The pager moves before the index is updated, so onPageSelected still sees the previous
        // tab in mCurrentSelectedTabIdx and can pause its fragment.
        mTabViewPager.setCurrentItem(tabIndex, false);
        if(mCurrentSelectedTabIdx != tabIndex) {
            mCurrentSelectedTabIdx = tabIndex;
        }
        Globals.doSendScreen(this, tabIndex);
    }

    public void doUpdateDrawerMenu() {
        if(mNavigationDrawerFragment != null)
            mNavigationDrawerFragment.updateDrawerMenu();
    }

    public void doSyncDrawerMenuItems() {
        if(mNavigationDrawerFragment != null)
            mNavigationDrawerFragment.genDrawerListViewMenuAdapter();
    }

    @Override
    public void onCommunityItemClick(View v, int position) {

        // The view's plain tag must hold an Integer community id; the keyed tag optionally holds a
        // CommunityItem that supplies the name and member count.
        int communityId = (int) v.getTag();
        String title = getString(R.string.title_activity_vod);
        int memberCount = 0;

        CommunityItem communityItem = (CommunityItem)v.getTag(R.string.tag_id_community_item);
        if(communityItem != null) {
            title = communityItem.community_name;
            memberCount = communityItem.member_count;
        }
        Intent i = new Intent(this, VodPageActivity.class);
        i.putExtra("EXTRA_PROGRAM_TYPE_ID", communityId);
        i.putExtra("EXTRA_COMMUNITY_NAME", title);
        i.putExtra("EXTRA_COMMUNITY_MEMBER_COUNT", memberCount);
        startActivity(i);
    }
    @Override
    public void onPageSelected(int position) {
        try {
            Fragment fragment1 = mHomeTabPagerAdapter.getItem(position);
            int selectedTabNO = mCurrentSelectedTabIdx;
            // Relies on mCurrentSelectedTabIdx still holding the previous page; that page is
            // paused after the new page is resumed.
            Fragment fragment2 = mHomeTabPagerAdapter.getItem(selectedTabNO);
            if (fragment1 instanceof FragmentLifecycle) {
                ((FragmentLifecycle) fragment1).onResumeFragment();
            }
            if (fragment2 instanceof FragmentLifecycle) {
                ((FragmentLifecycle) fragment2).onPauseFragment();
            }
            // The single-view guide loads its channels lazily, the first time its page is shown
            // without a successful channel fetch.
            if (fragment1 instanceof TVGuideSingleViewFragment) {
                if(!((TVGuideSingleViewFragment)fragment1).isSuccessGetChannel()) {
                    ((TVGuideSingleViewFragment)fragment1).getInitialData();
                }
            }
            mCurrentSelectedTabIdx = position;
        } catch (Exception e) {
            Utils.logError(TAG, e);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Any ad video stops once a swipe has moved the page more than a fifth of its width.
        if(positionOffset > 0.2f) {
            Globals.stopCurrentAdsVideo();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Updates the title and index before changeColorOnTabSelected moves the pager.
        showTabTitle(tab.getPosition());
        mCurrentSelectedTabIdx = tab.getPosition();
        changeColorOnTabSelected(tab);

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        Fragment fragment = mHomeTabPagerAdapter.getItem(tab.getPosition());

        // update the selected program tab.
        if(fragment instanceof TabFragment) {
            TabFragment tabFragment = (TabFragment)fragment;
            tabFragment.onReSelected();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        Globals.stopCurrentAdsVideo();
    }

    @Override
    public void onMultiViewSelectedDate(DateSelectorModel dateModel) {
        // Multi-view date events are sent only on large tablets, where the multi-view fragment is
        // the one in the pager.
        if (Utils.isTabletLarge(this)) {
            String action = getResources().getString(R.string.tvguide_multiView_action_select_date);
            mTCAnalytic.sendEvents(getResources().getString(R.string.screen_tvguide_multiview),action,"DateSelected",dateModel.dayOfWeekName + "," + dateModel.simpleDate,"","","","",0);
        }
    }


    @Override
    public void onReminderRequest(GetReminderResponseTo to) {
        // Reminder work is delegated to the CFSReminderManager singleton stored in onCreate, with
        // this activity as its callback.
        reminderManager.getReminder(to, this);
    }

    @Override
    public void onAddReminder(boolean result) {

    }

    @Override
    public void onDeleteReminder(boolean result) {

    }

    @Override
    public void onGetReminder(boolean result, ArrayList<TCReminderItem> items) {

    }

    @Override
    public void onAddReminderRequest(int channelId, int programId, EpgModel epgModel, String type) {
        // The EpgModel is first converted into the reminder item format, then sent together with
        // the reminder type.
        TCReminderItem item = CFSReminderManager.Companion.getInstant().epgModelToTCReminderItem(epgModel);
        reminderManager.addReminder(item, channelId, programId, this, type);
    }

    @Override
    public void onDeleteReminderRequest(int channelId, int programId, EpgModel epgModel) {
        // Deletion converts the EpgModel the same way but passes no type.
        TCReminderItem item = CFSReminderManager.Companion.getInstant().epgModelToTCReminderItem(epgModel);
        reminderManager.deleteReminder(item, channelId, programId, this);
    }

    @Override
    public void onAddReminder(int channelId, long epgId, String reminderType) {

    }

    @Override
    public void onDelReminder(int channelId, long epgId, String reminderType) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

}
