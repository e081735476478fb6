/*
 * Hosts the reminder fragment declared in its layout, under a toolbar whose up button acts as
 * back. It implements CommonAppInterface so its fragments can drive shared UI: a tappable warning
 * bar for connection problems, two progress bars and snackbars. The screen name is sent to
 * analytics on each resume.
 */
package net.evvotec.app.dltvelearning;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.android.material.snackbar.Snackbar;

import net.evvotec.lib.CommonAppInterface;
import net.evvotec.util.Utils;

public class ReminderActivity extends AppCompatActivity implements CommonAppInterface,
        OnFragmentInteractionListener {
    private static final String TAG = "Reminder";
    private TCAnalytic mTCAnalytic;
    private AQuery aq;
    private ReminderFragment mReminderFragment;
    private Snackbar mSnackbar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Utils.isTabletLarge(this)) {
            // orientation is locked unless on a large tablet
            Utils.lockDeviceOrientation(this);
        }

        setContentView(R.layout.activity_reminder);
        mTCAnalytic = TCAnalytic.Companion.getInstant(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_home_up);
        }

        aq = new AQuery(this);
        // Tapping the warning bar fades it out. It ends INVISIBLE rather than GONE, so it keeps
        // its space in the layout.
        aq.id(R.id.warning_bar).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aq.id(R.id.warning_bar).animate(android.R.anim.fade_out).invisible();
            }
        });

        aq.id(R.id.text_app_bar_title).typeface(MyApplication.FONT_MAIN_REGULAR);
        // The fragment is declared in the layout, so it can be found right after setContentView;
        // getReminderFragment returns this reference.
        mReminderFragment = (ReminderFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_reminder);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, so each return to this screen is reported again.
        mTCAnalytic.sendScreens(getString(R.string.screen_reminder));
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onLowMemory() {
        // Frees AQuery's bitmap cache when the system reports low memory.
        BitmapAjaxCallback.clearCache();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu choice hides the warning bar first.
        hideWarning();

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public ReminderFragment getReminderFragment() {
        return mReminderFragment;
    }

    @SuppressWarnings("deprecation")
    public void showWorkingBarIndeterminate() {
        aq.id(R.id.progressbar_indeterminate).visible();
        // Tints the spinner orange with SRC_IN, and skips the tint when the layout has no such
        // progress bar.
        if( aq.id(R.id.progressbar_indeterminate).getProgressBar() != null )
            aq.id(R.id.progressbar_indeterminate).getProgressBar()
                    .getIndeterminateDrawable()
                    .setColorFilter(
                            getResources().getColor(R.color.color_orange),
                            PorterDuff.Mode.SRC_IN);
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
        // With no network, the offline message is shown instead, so the user sees the more
        // specific cause.
        if( ! Utils.isNetworkOnline(this) ) {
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
    public void onWarningConnectionFailed() {
        warningConnectionFailed();
    }

    @Override
    public void showWorkingBar() {
        // Shows both the indeterminate spinner and the loading bar; hideWorkingBar hides both.
        showWorkingBarIndeterminate();
        aq.id(R.id.progressbar_loading).visible();
    }

    @Override
    public void hideWorkingBar() {
        hideWorkingBarIndeterminate();
        aq.id(R.id.progressbar_loading).gone();
    }

    @Override
    public void showAlertDialog(int resTitleId, int resMessageId) {
        Utils.showAlertDialog(ReminderActivity.this, resTitleId, resMessageId);
    }

    @Override
    public void showAlertDialog(int resTitleId, String message) {
        Utils.showAlertDialog(ReminderActivity.this, resTitleId, message);
    }

    @Override
    public void showSnackbar(int message, int duration) {
        // Shorthand for a snackbar with no action button.
        showSnackbar(message,duration,0,null);
    }

    @Override
    public void showSnackbar(int messageId, int duration, int actionNameId, View.OnClickListener listener) {
        // Only the latest snackbar is kept, so hideSnackbar dismisses that one alone.
        mSnackbar = Utils.getSnackbar(this, messageId, duration, actionNameId, listener);
        mSnackbar.show();
    }

    @Override
    public void hideSnackbar() {
        if (mSnackbar != null) mSnackbar.dismiss();
    }
}
