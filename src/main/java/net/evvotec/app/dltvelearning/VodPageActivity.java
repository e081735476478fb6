/*
 * Shows the VOD feed for one subject and channel. The ids come from intent extras, the title from
 * a serialized CommunityItem, and a FeedTopicFragment with source VOD does the content. Between
 * onStart and onStop it is registered on EventBus, so successful reminder add and delete events
 * are passed on to ReminderUtils as partial view updates. The Back key first closes an open
 * snackbar, then an expanded search view, before the default handling. The CommonAppInterface
 * methods drive the warning bar, progress bars and snackbar through AQuery.
 */
package net.evvotec.app.dltvelearning;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.android.material.snackbar.Snackbar;

import net.evvotec.app.dltvelearning.model.CommunityItem;
import net.evvotec.app.jarvis.eventbus.AddReminderEvent;
import net.evvotec.app.jarvis.eventbus.DeleteReminderEvent;
import net.evvotec.app.jarvis.eventbus.GetReminderEvent;
import net.evvotec.lib.CommonAppInterface;
import net.evvotec.lib.media.util.EpisodeHolder;
import net.evvotec.util.ReminderUtils;
import net.evvotec.util.SearchViewController;
import net.evvotec.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VodPageActivity extends AppCompatActivity implements View.OnClickListener, CommonAppInterface, OnFragmentInteractionListener {

    private static final String TAG = "CommunityPageActivity";

    private AQuery aq;
    private String mCommunityName = "";
    /**
     * These ids are static, so every instance and any other class shares them. onCreate overwrites
     * them only when the intent has extras; otherwise the values from an earlier launch remain.
     */
    public static int mChannelId;
    public static int mSubjectCode;
    private Snackbar mSnackbar = null;
    private SearchView mSearchView = null;
    private MenuItem mSearchMenuItem = null;
    /**
     * Stays null when the intent has no CommunityItem extra.
     */
    private CommunityItem mCommunityItem = null;
    private FeedTopicFragment mFeedTopicFragment;
    private TCAnalytic mTCAnalytic;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is locked on every device except large tablets.
        if(!Utils.isTabletLarge(this)) {
            Utils.lockDeviceOrientation(this);
        }

        setContentView(R.layout.activity_vod_page);
        mTCAnalytic = TCAnalytic.Companion.getInstant(this);
        // Sent once per creation, not on each resume.
        mTCAnalytic.sendScreens(getString(R.string.screen_community_room));
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Each id falls back to 0 when its extra is missing.
            mChannelId = bundle.getInt("EXTRA_VOD_CHANNEL_ID", 0);
            mSubjectCode = bundle.getInt("EXTRA_VOD_SUBJECT_ID", 0);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_home_up);
        }

        aq = new AQuery(this);

        aq.id(R.id.warning_bar).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                aq.id(R.id.warning_bar).animate(android.R.anim.fade_out).invisible();
            }
        });
        // For using custom font with custom text view
        aq.id(R.id.text_app_bar_title).typeface(MyApplication.FONT_MAIN_REGULAR);

        // If the CommunityItem extra is missing, reading community_name throws. The exception is
        // logged, the title keeps its layout default and mCommunityName stays "".
        try {
            mCommunityItem = (CommunityItem) this.getIntent().getSerializableExtra("CommunityItem");
            mCommunityName = mCommunityItem.community_name;
            String action = getResources().getString(R.string.view_action_show_community_room);
            String description = getResources().getString(R.string.view_create);
            mTCAnalytic.sendEvents(getResources().getString(R.string.screen_vod), action, description,
                    mCommunityName,"", "", "",
                    mCommunityName,0);

            // The toolbar title is replaced only when the name is non-empty.
            if (mCommunityName != null && !mCommunityName.isEmpty()) {
                aq.id(R.id.text_app_bar_title).text(mCommunityName);
            }
        } catch (Exception e) {
            Utils.logError(TAG,e);
        }

        // Built outside the try, so the feed still loads with the ids and an empty name when the
        // community item could not be read.
        mFeedTopicFragment = FeedTopicFragment.newInstance(mSubjectCode,
                                                            mChannelId,
                                                            mCommunityName,
                                                            FeedTopicFragment.SOURCE.VOD);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_fragment, mFeedTopicFragment, "vod").commit();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with unregister in onStop. Events posted while the activity
        // is stopped are not delivered, and EventBus would throw on a second register without the
        // unregister.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        BitmapAjaxCallback.clearCache();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Back closes things in order: the visible snackbar first, then the expanded search view.
        // Each returns true so the activity stays open.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (mSnackbar != null && mSnackbar.isShown()) {
                mSnackbar.dismiss();
                return true;
            }
            else if (mSearchView != null && !mSearchView.isIconified()) {
                mSearchView.setIconified(true);
                return true;
            }
            else if (isFinishing()) {
                // While finishing, Back is reported as unhandled and super is not called.
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mFeedTopicFragment.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global, menu);

        mSearchMenuItem = menu.findItem(R.id.action_search);
        if (mSearchMenuItem != null) {
            // Kept so onKeyDown can collapse the search view.
            mSearchView = (SearchView) mSearchMenuItem.getActionView();
        }


        // On a submitted query, the search item collapses and the search activity opens with the
        // query text.
        new SearchViewController(this, menu, new SearchViewController.SearchViewCallback() {
            @Override
            public void doQuery(String q) {
                menu.findItem(R.id.action_search).collapseActionView();
                Globals.startSearchActivity(VodPageActivity.this, q);
            }
        }).onCreateOptionsMenu();


        return true;


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        hideWarning();
        int id = item.getItemId();
        // action bar
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    private void gotoLogin() {
        Globals.startLoginActivity(this);
    }

    public void showConfirmLogin() {
        // OK dismisses the dialog before the login activity opens.
        DialogInterface.OnClickListener okDelegate = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                gotoLogin();
            }
        };

        Utils.showConfirmDialog(this, R.drawable.icon_menu_profile2, R.string.dialog_title_login, getString(R.string.msg_please_login), okDelegate);
    }


    @Subscribe
    public void onGetReminder(GetReminderEvent event) {
    }
    /**
     * Failed add events are ignored. On success the programme id is cast down to int, and mode 0
     * asks ReminderUtils to update the view for an added reminder.
     */
    @Subscribe
    public void onAddReminder(AddReminderEvent event) {
        if (!event.isSuccess()) {
        }else {
            EpisodeHolder epsd = new EpisodeHolder();
            epsd.idPg = (int) event.getProgramId();
            epsd.idCh = event.getChannelId();
            epsd.pgName = event.getProgramName();
            // partial update view
            ReminderUtils.updateReminderOfProgram(this, 0, null, epsd);
        }
    }

    /**
     * Same flow as onAddReminder, but mode 1 marks the reminder as removed.
     */
    @Subscribe
    public void onDeleteReminder(DeleteReminderEvent event) {
        if (!event.isSuccess()) {
        }else {
            EpisodeHolder epsd = new EpisodeHolder();
            epsd.idPg = (int) event.getProgramId();
            epsd.idCh = event.getChannelId();
            epsd.pgName = event.getProgramName();
            // partial update view
            ReminderUtils.updateReminderOfProgram(this, 1, null, epsd);
        }
    }

    public void showWorkingBarIndeterminate() {
        aq.id(R.id.progressbar_indeterminate).visible();
        // Guards against a missing or non-ProgressBar view, and re-applies the orange tint each
        // time the bar is shown.
        if (aq.id(R.id.progressbar_indeterminate).getProgressBar() != null)
            aq.id(R.id.progressbar_indeterminate).getProgressBar().getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_orange), PorterDuff.Mode.SRC_IN);
    }

    public void hideWorkingBarIndeterminate() {
        aq.id(R.id.progressbar_indeterminate).gone();
    }


    @Override
    public void warningNoConnection() {
        aq.id(R.id.text_warning).text(R.string.title_device_offline);
        aq.id(R.id.warning_bar).visible();
    }

    @Override
    public void warningConnectionFailed() {
        // With no network it shows the offline message; otherwise the device is online and the
        // request failed.
        if (!Utils.isNetworkOnline(this)) {
            warningNoConnection();
        } else {
            aq.id(R.id.text_warning).text(R.string.title_connection_failed);
            aq.id(R.id.warning_bar).visible();
        }

    }

    @Override
    public void hideWarning() {
        aq.id(R.id.warning_bar).invisible();
    }


    @Override
    public void showWorkingBar() {
        // Shows both bars together, matching hideWorkingBar.
        showWorkingBarIndeterminate();
        aq.id(R.id.progressbar_loading).visible();
    }

    @Override
    public void hideWorkingBar() {
        hideWorkingBarIndeterminate();
        aq.id(R.id.progressbar_loading).gone();
    }

    @Override
    public void onWarningConnectionFailed() {
        warningConnectionFailed();
    }

    @Override
    public void showAlertDialog(int titleResId, int msgResId) {
        Utils.showAlertDialog(this, titleResId, msgResId);
    }

    @Override
    public void showAlertDialog(int titleResId, String message) {
        Utils.showAlertDialog(this, titleResId, message);
    }

    @Override
    public void showSnackbar(int msgResId, int actionResId) {
        // Shows the snackbar with action 0 and no listener.
        showSnackbar(msgResId, actionResId, 0, null);
    }

    @Override
    public void showSnackbar(int msgResId, int actionResId, int action, View.OnClickListener listener) {
        // Replaces the stored snackbar, which hideSnackbar and the Back-key handling then use.
        mSnackbar = Utils.getSnackbar(this, msgResId, actionResId, action, listener);
        mSnackbar.show();

    }

    @Override
    public void hideSnackbar() {
        if (mSnackbar != null) mSnackbar.dismiss();
    }

}
