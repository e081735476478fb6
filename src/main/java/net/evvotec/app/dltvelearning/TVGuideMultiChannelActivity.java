/*
 * Hosts TVGuideMultiViewFragment for the channel and day passed in the launching intent, and acts
 * as that fragment's listener. Tapping a programme turns its EpgModel into a FeedItem, sends an
 * analytics event and opens TopicPageActivity with the item as JSON. Choosing a channel hands the
 * choice back to the caller under result code 2005 and finishes. The CommonAppInterface methods
 * drive the warning bar, both progress bars and a snackbar through one AQuery instance.
 */
package net.evvotec.app.dltvelearning;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.evvotec.app.dltvelearning.model.FeedItem;
import net.evvotec.app.jarvis.TVGuideMultiViewFragment;
import net.evvotec.app.jarvis.interfaces.EpgItemClickedListener;
import net.evvotec.app.jarvis.models.DateSelectorModel;
import net.evvotec.app.jarvis.models.EpgModel;
import net.evvotec.lib.CommonAppInterface;
import net.evvotec.util.Utils;

public class TVGuideMultiChannelActivity extends AppCompatActivity implements CommonAppInterface,
        OnFragmentInteractionListener,
        EpgItemClickedListener,
        TVGuideMultiViewFragment.TVGuideMultiViewListener {

    private static final String TAG = "TVGuideMultiChannel";


    /**
     * Created in onCreate and used by every UI helper below, so none of them may run before
     * onCreate.
     */
    private AQuery aq;
    private TVGuideMultiViewFragment mTVGuideMultiViewFragment;
    /**
     * These defaults (channel 0, day "0") reach the fragment only when the intent has no extras at
     * all.
     */
    private int mChannelId = 0;
    private String mDayOfMonth = "0";
    private Snackbar mSnackbar = null;
    private TCAnalytic mTCAnalytic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tvguide_multi_channel);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mChannelId = bundle.getInt("EXTRA_CHANNEL_ID");
            // Bundle.getString returns null for a missing key, so an intent that has extras but no
            // day leaves mDayOfMonth null rather than "0".
            mDayOfMonth = bundle.getString("EXTRA_DAY_OF_MONTH");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_home_up);
        }

        aq = new AQuery(this);

        // Tapping the warning bar fades it out. It becomes invisible rather than gone, so it keeps
        // its layout space.
        aq.id(R.id.warning_bar).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                aq.id(R.id.warning_bar).animate(android.R.anim.fade_out).invisible();
            }
        });
        // For using custom font with custom text view
        aq.id(R.id.text_app_bar_title).typeface(MyApplication.FONT_MAIN_REGULAR);


        mTVGuideMultiViewFragment = TVGuideMultiViewFragment.newInstance(mChannelId, mDayOfMonth);
        // Both listeners are set before the transaction commits, so the fragment already has its
        // callbacks when it starts.
        mTVGuideMultiViewFragment.setOnEpgItemClickedListener(this);
        mTVGuideMultiViewFragment.setTVGuideListener(this);

        getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, mTVGuideMultiViewFragment, "tvguide").commit();
        // onResume and onMultiViewSelectedDate use this field, so it must be set before the
        // activity resumes.
        mTCAnalytic = TCAnalytic.Companion.getInstant(this);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sent on every resume, so coming back from TopicPageActivity counts as another screen
        // view.
        mTCAnalytic.sendScreens(getString(R.string.screen_tvguide_multiview));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        // Only empties AQuery's bitmap cache to free memory.
        BitmapAjaxCallback.clearCache();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new configuration on to the fragment created in onCreate.
        mTVGuideMultiViewFragment.onConfigurationChanged(newConfig);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu selection first clears the warning bar. Up behaves like Back, so the activity
        // ends without result 2005.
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

    public void showWorkingBarIndeterminate() {
        aq.id(R.id.progressbar_indeterminate).visible();
        // The getProgressBar check covers the case where the view is missing or is not a
        // ProgressBar. The orange tint is applied again each time the bar is shown.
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
        // Separates the two failures: with no network it shows the offline text, otherwise the
        // device is online and the server call failed.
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
        // Shows the indeterminate bar and the loading bar together; hideWorkingBar hides both.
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
        // Shows the snackbar with action 0 and no click listener.
        showSnackbar(msgResId, actionResId, 0, null);
    }

    @Override
    public void showSnackbar(int msgResId, int actionResId, int action, View.OnClickListener listener) {
        // Each call replaces the stored snackbar, so hideSnackbar can only dismiss the latest one.
        mSnackbar = Utils.getSnackbar(this, msgResId, actionResId, action, listener);
        mSnackbar.show();

    }

    @Override
    public void hideSnackbar() {
        if (mSnackbar != null) mSnackbar.dismiss();
    }

    @Override
    public void onEpgItemClicked(String channelName, String epgName, EpgModel epg, Boolean canReminder, int channelPosition) {
        // A failure while parsing the date or sending analytics is logged and the topic page still
        // opens; any other failure is logged, and the click then opens nothing.
        try {
            // All data for the topic page comes from epg. The channel name, programme name and
            // canReminder arguments are not read.
            FeedItem feedTopic = new FeedItem(epg);
            try {
            TCAnalytic tcanalytic = TCAnalytic.Companion.getInstant(this);
            String screenName = getResources().getString(R.string.screen_tvguide_multiview);
            String action = getResources().getString(R.string.show_program_by_tvguide_multiview_list);

            Date startDate = Utils.parseStdDateTime(feedTopic.getEpg_start());
            // Formats the start as the short weekday name, a comma, then year-month-day, using the
            // device locale.
            SimpleDateFormat selectDateFormat = new SimpleDateFormat("EE,yyyy-MM-dd", Locale.getDefault());
            String dateString = selectDateFormat.format(startDate);

            // The programme's Thai name fills two event fields, and the list position of the
            // channel is sent last.
            tcanalytic.sendEvents(screenName, action, action, dateString, feedTopic.getNam_channel_th(),
                    feedTopic.getNam_epg_th(), feedTopic.getNam_epg_th(), feedTopic.getCommunity(), channelPosition);
            } catch (Exception e) {
                Utils.logError(TAG, e);
            }

            Intent intent = new Intent(this, TopicPageActivity.class);
            intent.putExtra("EXTRA_TOPIC_TITLE", feedTopic.getNam_epg_th());
            // Post id 0, keyboard hidden and source HOME are fixed for every programme opened from
            // this guide.
            intent.putExtra("EXTRA_TOPIC_POST_ID", 0);
            // The FeedItem travels as Gson JSON, so the receiver has to parse it back with the
            // FeedItem class.
            intent.putExtra("EXTRA_TOPIC_OBJECT", new Gson().toJson(feedTopic, FeedItem.class));
            intent.putExtra("EXTRA_TOPIC_SHOW_KEYBOARD", false);
            intent.putExtra("EXTRA_TOPIC_SOURCE", FeedTopicFragment.SOURCE.HOME.name());
            startActivity(intent);
        } catch (Exception e) {
            Utils.logError(TAG, e);
        }
    }

    @Override
    public void onMultiViewSelectChannel(int channelId, String dayOfMonth) {
        Intent i = new Intent();
        i.putExtra("back_channelid", channelId);
        i.putExtra("back_dayofmonth", dayOfMonth);
        // The caller has to check for result code 2005 and read back_channelid and
        // back_dayofmonth. Backing out with Up or Back sends neither.
        setResult(2005, i);
        finish();
    }

    @Override
    public void onMultiViewSelectedDate(DateSelectorModel selectedDate) {
        String action = getResources().getString(R.string.tvguide_multiView_action_select_date);
        String description = "DateSelected";
        // The event label is the weekday name, a comma and simpleDate. The unused string fields
        // are empty and the position is 0.
        mTCAnalytic.sendEvents(getResources().getString(R.string.screen_tvguide_multiview), action, description,
                selectedDate.dayOfWeekName + "," + selectedDate.simpleDate, "", "", "", "", 0);
    }
}
