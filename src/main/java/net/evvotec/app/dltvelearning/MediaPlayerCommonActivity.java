/*
 * Fullscreen, landscape-locked host for a standalone MediaPlayerCommonFragment. The media URL,
 * title, id, type, episode holder and time-shift flag are read from intent extras into fields,
 * then used to build the player fragment. A new intent replaces the player with one built from the
 * new extras. The activity also serves as the player's interface for showing progress and alerts,
 * and returns the channel reference when the player asks to go to the EPG.
 */
package net.evvotec.app.dltvelearning;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import net.evvotec.lib.CommonAppInterface;
import net.evvotec.lib.media.MediaPlayerCommonFragment;
import net.evvotec.lib.media.PlayerControlListener;
import net.evvotec.lib.media.util.EpisodeHolder;
import net.evvotec.util.Utils;

public class MediaPlayerCommonActivity extends AppCompatActivity implements CommonAppInterface,
        PlayerControlListener.PlayerStateListener,
        PlayerControlListener.EpgListener
{
    public static final String TAG = "CommonPlayerActivity";
    public static final String EXTRAS_MEDIA_URL = "EXTRAS_MEDIA_URL";
    public static final String EXTRAS_MEDIA_TITLE = "EXTRAS_MEDIA_TITLE";
    public static final String EXTRAS_MEDIA_ID = "EXTRAS_MEDIA_ID";
    public static final String EXTRAS_MEDIA_TYPE = "EXTRAS_MEDIA_TYPE";
    public static final String EXTRAS_MEDIA_EPISODE_HOLDER = "EXTRAS_MEDIA_EPISODE_HOLDER";
    public static final String EXTRAS_MEDIA_USE_TIMESHIFT = "EXTRAS_MEDIA_USE_TIMESHIFT";

    /**
     * These fields hold the defaults used when an extra is missing: no time shift, type -1, title
     * "untitled", and an empty URL and id.
     */
    private boolean mUseTimeShift = false;
    private int mMediaType = -1;

    private String mTitle = "untitled";
    private String mMediaUrl = "";
    private String mMediaId = "";
    private EpisodeHolder mEpisodeHolder = null;

    private MediaPlayerCommonFragment mCommonPlayer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws, so
        // this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Utils.lockDeviceOrientationLandscape(this);
        setContentView(R.layout.activity_common_media_player);
        // Without extras no player fragment is created, and the activity shows only its layout.
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            mTitle = extras.getString(EXTRAS_MEDIA_TITLE, "untitled");
            mMediaUrl = extras.getString(EXTRAS_MEDIA_URL, "");
            mMediaId = extras.getString(EXTRAS_MEDIA_ID, "");
            mMediaType = extras.getInt(EXTRAS_MEDIA_TYPE, -1);
            mEpisodeHolder = (EpisodeHolder)extras.getSerializable(EXTRAS_MEDIA_EPISODE_HOLDER);
            mUseTimeShift = extras.getBoolean(EXTRAS_MEDIA_USE_TIMESHIFT, false);


            mCommonPlayer = buildCommonPlayerFragment();


            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.video_view, mCommonPlayer)
                    .commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            mTitle = extras.getString(EXTRAS_MEDIA_TITLE, "untitled");
            mMediaUrl = extras.getString(EXTRAS_MEDIA_URL, "");
            mMediaId = extras.getString(EXTRAS_MEDIA_ID, "");
            mMediaType = extras.getInt(EXTRAS_MEDIA_TYPE, -1);
            mEpisodeHolder = (EpisodeHolder)extras.getSerializable(EXTRAS_MEDIA_EPISODE_HOLDER);
            mUseTimeShift = extras.getBoolean(EXTRAS_MEDIA_USE_TIMESHIFT, false);

            // Fields are overwritten before the fragment is built, because
            // buildCommonPlayerFragment reads them rather than the intent.
            mCommonPlayer = buildCommonPlayerFragment();

            FragmentManager fm = getSupportFragmentManager();
            // Popping inclusively back to the first entry empties the whole back stack, so the new
            // player does not sit above stale entries from the previous media.
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStackImmediate(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            fm.beginTransaction()
                    .replace(R.id.video_view, mCommonPlayer)
                    .commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Puts the player in standalone mode with its title shown, and registers this activity for
     * player state callbacks.
     */
    private MediaPlayerCommonFragment buildCommonPlayerFragment() {
        MediaPlayerCommonFragment playerFragment = MediaPlayerCommonFragment.newInstance(mMediaUrl, mTitle, mMediaId, mMediaType, mEpisodeHolder, mUseTimeShift);
        // build as standalone player activity
        playerFragment.setModeStandalonePlayer();
        playerFragment.setPlayerStateListener(this);
        playerFragment.setShowVideoTitle(true);
        return playerFragment;
    }

    @Override
    public void showWorkingBar() {
        // The bar is looked up on every call and null-checked, so a layout without
        // progressbar_loading is tolerated.
        ProgressBar bar = (ProgressBar)findViewById(R.id.progressbar_loading);
        if (bar != null) {
            bar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideWorkingBar() {
        ProgressBar bar = (ProgressBar)findViewById(R.id.progressbar_loading);
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showAlertDialog(int rId, String errMessage) {
        Utils.showAlertDialog(this, rId, errMessage);
    }

    @Override
    public void showAlertDialog(int rTitle, int rMessageid) {
        Utils.showAlertDialog(this, rTitle, rMessageid);
    }

    /**
     * Returns RESULT_OK with the episode's channel reference as the intent data Uri, so the
     * launching activity can open the EPG for that channel in its result callback.
     */
    @Override
    public void onGotoEpg() {
        Intent retData = new Intent();
        retData.setData(Uri.parse(mEpisodeHolder.chRefId));
        setResult(RESULT_OK, retData);
        finish();
    }

    /**
     * This player callback and the remaining player and connection callbacks below are left empty;
     * the activity takes no action on player errors, state changes or connection warnings.
     */
    @Override
    public void onPlayerError(Exception error) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void onPlayerPlay() {

    }

    @Override
    public void onPlayerPause() {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    @Override
    public void warningConnectionFailed() {

    }

    @Override
    public void warningNoConnection() {

    }

    @Override
    public void hideWarning() {

    }
}
