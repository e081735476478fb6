/*
 * Plays a 360-degree video through the panframe PFView and PFAsset pair, with a controller bar
 * that holds play/pause, fullscreen and navigation-mode buttons, a seek bar and time labels.
 * onActivityCreated reads title, URL, position, play state, fullscreen, navigation mode and thumb
 * color from the saved state or the arguments, then loadAsset creates the view and asset and
 * registers this fragment as the asset's observer. Status callbacks in onStatusMessage drive the
 * icons, keep-screen-on, the listener calls and a 500 ms Timer that copies asset time into the
 * seek bar. onPause and onSaveInstanceState keep position and play state for onResume, and
 * onDestroy releases the player, asset and timer. Asset times are in seconds, and the public
 * position getters scale them to milliseconds.
 */
package net.evvotec.lib.media;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.panframe.android.lib.PFAsset;
import com.panframe.android.lib.PFAssetObserver;
import com.panframe.android.lib.PFAssetStatus;
import com.panframe.android.lib.PFNavigationMode;
import com.panframe.android.lib.PFObjectFactory;
import com.panframe.android.lib.PFView;

import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.evvotec.lib.CommonAppInterface;
import net.evvotec.lib.CommonDebugInterface;
import net.evvotec.lib.media.util.DeviceUtils;

public class MediaPlayer360DegreeFragment extends Fragment implements PFAssetObserver,
        SeekBar.OnSeekBarChangeListener {
    public static final String TAG = "Player360Degree";

    // Save instance tags
    public static final String EXTRAS_MEDIA_TITLE = "EXTRAS_MEDIA_TITLE";
    /**
     * These keys are shared by the arguments bundle and the saved-instance bundle; newInstance
     * fills only title and URL, so the other keys fall back to their defaults in
     * onActivityCreated.
     */
    public static final String EXTRAS_MEDIA_URL = "EXTRAS_MEDIA_URL";
    /**
     * Holds a float in asset seconds, the value onPause captures from getPlaybackTime.
     */
    public static final String EXTRAS_MEDIA_POSITION = "EXTRAS_MEDIA_POSITION";
    public static final String EXTRAS_MEDIA_PLAYING = "EXTRAS_MEDIA_PLAYING";
    public static final String EXTRAS_FULL_SCREEN = "EXTRAS_FULL_SCREEN";
    /**
     * Stores the motionNavigation boolean, where true means MOTION and false means TOUCH.
     */
    public static final String EXTRAS_NAVIGATION_MODE = "EXTRAS_NAVIGATION_MODE";
    /**
     * The stored value is an ARGB int applied to the seek bar thumb as a SRC_IN color filter.
     */
    public static final String EXTRAS_PROGRESSBAR_THUMB_COLOR = "EXTRAS_THUMB_COLOR";

    public static final int DEFAULT_PROGRESSBAR_THUMB_COLOR = Color.YELLOW;

    // Members
    private RelativeLayout playerScreen;
    private ImageButton fullscreenButton;
    private ImageButton pauseButton;
    private ImageButton navigationButton;
    private LinearLayout controllerBar;
    private SeekBar progressBar;
    private TextView durationText;
    private TextView currentTimeText;
    /**
     * Rebuilt on every PLAYING status and cancelled on COMPLETE, STOPPED and onDestroy, so at most
     * one progress task runs at a time.
     */
    private Timer timer;
    /**
     * Cleared while the user drags the seek bar so the timer task does not move the thumb under
     * the finger.
     */
    private boolean progressUpdateEnabled = true;
    private boolean fullscreen = false;
    /**
     * Boolean mirror of navigationMode, used for the saved bundle and for choosing the navigation
     * icon; both must be changed together.
     */
    private boolean motionNavigation = true;
    /**
     * Decides whether onResume calls play; it defaults to true, so a new fragment starts playing
     * once resumed.
     */
    private boolean resumePlaying = true;
    /**
     * adsVideoMode blocks fullscreen switching. chromelessMode keeps the controller bar hidden.
     * minimalMode hides the time labels and the fullscreen and navigation buttons, and it keeps
     * the seek bar disabled. These flags are read in onActivityCreated, so they must be set before
     * it runs to change the layout.
     */
    private boolean adsVideoMode = false;
    private boolean chromelessMode = false;
    private boolean minimalMode = false;
    /**
     * A pending seek target in seconds; the first PLAYING status applies it and resets it to 0, so
     * 0 means no seek is pending.
     */
    private float playbackPosition = 0f;

    private int thumbColor = DEFAULT_PROGRESSBAR_THUMB_COLOR;

    private String mediaUrl = "";
    private String mediaTitle = "untitled";

    private PFView player;
    private PFAsset playerAsset;
    private PFNavigationMode navigationMode = PFNavigationMode.MOTION;
    /**
     * Kept so each new toast cancels the one still showing.
     */
    private Toast toast = null;

    private PlayerControlListener.FullscreenListener fullscreenListener;
    private PlayerControlListener.PlayerStateListener playerStateListener;

    // listeners
    private View.OnClickListener pauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePlayback();
        }
    };

    private View.OnClickListener fullscreenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleFullscreen();
        }
    };

    /**
     * Any mode other than TOUCH switches to TOUCH, and TOUCH switches back to MOTION. Nothing
     * happens before loadAsset has created the player.
     */
    private View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (player != null) {
                if (navigationMode == PFNavigationMode.TOUCH) {
                    navigationMode = PFNavigationMode.MOTION;
                    motionNavigation = true;
                    showToast(R.string.msg_navigation_motion);
                } else {
                    navigationMode = PFNavigationMode.TOUCH;
                    motionNavigation = false;
                    showToast(R.string.msg_navigation_touch);
                }
                player.setNavigationMode(navigationMode);
                updateNavigationIcon();
            }
        }
    };

    /**
     * Only title and URL are put in the arguments. Position starts at 0, autoplay is on, and
     * initNavigationMode picks the navigation mode once the asset is loaded.
     */
    public static MediaPlayer360DegreeFragment newInstance(String url, String title) {
        MediaPlayer360DegreeFragment fragment = new MediaPlayer360DegreeFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRAS_MEDIA_TITLE, title);
        bundle.putString(EXTRAS_MEDIA_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Converts asset seconds to milliseconds, so 12.5 s gives 12500. It returns 0 before loading
     * and after onDestroy.
     */
    public float getCurrentPosition() {
        if (playerAsset == null)
            return 0;
        return (float) playerAsset.getPlaybackTime() * 1000;
    }

    /**
     * Same scaling as getCurrentPosition: a 125.7 s asset reports 125700.
     */
    public float getDuration() {
        if (playerAsset == null)
            return 0;
        return (float) playerAsset.getDuration() * 1000;
    }

    public final PFView getPlayer() {
        return player;
    }

    public final PFAsset getPlayerAsset() {
        return playerAsset;
    }

    /**
     * player is null until loadAsset succeeds and again after onDestroy, so a call outside that
     * window throws NullPointerException.
     */
    public void handleOrientationChange() {
        player.handleOrientationChange();
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * Only the PLAYING status counts; DOWNLOADING, PAUSED and the other states all return false.
     */
    public boolean isPlaying() {
        if (playerAsset == null)
            return false;
        return playerAsset.getStatus() == PFAssetStatus.PLAYING;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved state takes priority over the arguments, so after a rotation the captured position
        // and play state win over the original values.
        if (savedInstanceState != null) {
            mediaTitle = savedInstanceState.getString(EXTRAS_MEDIA_TITLE, "untitled");
            mediaUrl = savedInstanceState.getString(EXTRAS_MEDIA_URL, "");
            playbackPosition = savedInstanceState.getFloat(EXTRAS_MEDIA_POSITION, 0);
            resumePlaying = savedInstanceState.getBoolean(EXTRAS_MEDIA_PLAYING, true);
            fullscreen = savedInstanceState.getBoolean(EXTRAS_FULL_SCREEN, false);
            motionNavigation = savedInstanceState.getBoolean(EXTRAS_NAVIGATION_MODE, false);
            // Rebuilt from the boolean only on restore; the fresh-start path leaves it to
            // initNavigationMode below.
            navigationMode = motionNavigation ? PFNavigationMode.MOTION : PFNavigationMode.TOUCH;
            thumbColor = savedInstanceState.getInt(EXTRAS_PROGRESSBAR_THUMB_COLOR, DEFAULT_PROGRESSBAR_THUMB_COLOR);

        } else {
            // Arguments hold only what the caller put in; each missing key falls back to the same
            // default used on restore.
            Bundle bundle = getArguments();
            if (bundle != null) {
                mediaTitle = bundle.getString(EXTRAS_MEDIA_TITLE, "untitled");
                mediaUrl = bundle.getString(EXTRAS_MEDIA_URL, "");
                playbackPosition = bundle.getFloat(EXTRAS_MEDIA_POSITION, 0);
                resumePlaying = bundle.getBoolean(EXTRAS_MEDIA_PLAYING, true);
                fullscreen = bundle.getBoolean(EXTRAS_FULL_SCREEN, false);
                motionNavigation = bundle.getBoolean(EXTRAS_NAVIGATION_MODE, false);
                thumbColor = bundle.getInt(EXTRAS_PROGRESSBAR_THUMB_COLOR, DEFAULT_PROGRESSBAR_THUMB_COLOR);
            }
        }

        // getView is the layout inflated in onCreateView, so every lookup depends on those ids
        // existing in fragment_media_player360_degree.
        playerScreen = (RelativeLayout) getView().findViewById(R.id.player_screen);
        fullscreenButton = (ImageButton) getView().findViewById(R.id.fullscreen_button);
        pauseButton = (ImageButton) getView().findViewById(R.id.pause_button);
        navigationButton = (ImageButton) getView().findViewById(R.id.nav_button);
        progressBar = (SeekBar) getView().findViewById(R.id.media_progress);
        controllerBar = (LinearLayout) getView().findViewById(R.id.controller_bar);
        durationText = (TextView) getView().findViewById(R.id.time_duration);
        currentTimeText = (TextView) getView().findViewById(R.id.time_current);

        // Setup listeners
        pauseButton.setOnClickListener(pauseClickListener);
        fullscreenButton.setOnClickListener(fullscreenClickListener);
        navigationButton.setOnClickListener(navigationClickListener);
        progressBar.setOnSeekBarChangeListener(this);
        // The seek bar stays disabled until the first PLAYING status enables it, and in ads or
        // minimal mode it stays disabled.
        progressBar.setEnabled(false);
        progressBar.getThumb().setColorFilter(thumbColor, PorterDuff.Mode.SRC_IN);

        // The bar starts hidden; setControlsVisible below shows it only when the load succeeded
        // and chromeless mode is off.
        controllerBar.setVisibility(View.GONE);

        // On success the player view sits at index 0 of playerScreen, beneath the controls.
        boolean isLoadSuccess = loadAsset(mediaUrl);
        // Runs only on a fresh start, not on restore, once loadAsset has created the player.
        if (savedInstanceState == null) {
            initNavigationMode();
        }

        // In chromeless mode the bar stays GONE from the step above, and the icons are not
        // refreshed here.
        if (!chromelessMode) {
            setControlsVisible(isLoadSuccess);
        }

        if (adsVideoMode || minimalMode) {
            currentTimeText.setVisibility(View.GONE);
            durationText.setVisibility(View.GONE);
            fullscreenButton.setVisibility(View.GONE);
            navigationButton.setVisibility(View.GONE);
        }

        // Phones that start in landscape go straight to fullscreen; tablets and ads mode keep the
        // current layout.
        if (!adsVideoMode && !DeviceUtils.isTablet(getActivity())) {
            if (DeviceUtils.getScreenOrientation(getActivity()).contains("landscape")) {
                setFullscreen(true);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Calls setFullscreen only when the fullscreen flag disagrees with the new orientation.
        // For example, rotating a phone to portrait while fullscreen leaves fullscreen.
        if (!adsVideoMode && !DeviceUtils.isTablet(getActivity())) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && isFullscreen()) {
                setFullscreen(false);
            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && !isFullscreen()) {
                setFullscreen(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_media_player360_degree, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // player is nulled only when release succeeds, while playerAsset is nulled whether or not
        // its release throws.
        if (player != null) {
            try {
                player.release();
                player = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (playerAsset != null) {
            try {
                playerAsset.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            playerAsset = null;
        }

        // Stopping the timer keeps the progress task from touching the seek bar after the fragment
        // is gone.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The position is saved in seconds and replayed by the next PLAYING status. isPlaying is
        // read before pausing, so resumePlaying keeps the state from before onPause.
        if (playerAsset != null) {
            playbackPosition = playerAsset.getPlaybackTime();
            resumePlaying = isPlaying();
            if (isPlaying()) {
                playerAsset.pause();
            }
        }
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
        // The timer's setProgress calls also reach this method, so only user drags seek. Progress
        // is in whole seconds, so dragging to 90 seeks to 90 s and the labels show 01:30.
        if (fromUser) {
            playerAsset.setPLaybackTime(progress);
            // The working bar is hidden after a fixed second, whatever the buffering does; a
            // PLAYING status also hides it.
            showWorkingBar2();
            seekBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideWorkingBar2();
                }
            }, 1000);
        }

        // The labels are refreshed on every change, timer ticks included, so they update about
        // twice a second during playback.
        if (durationText != null) {
            durationText.setText(formatTime((int) playerAsset.getDuration()));
        }
        if (currentTimeText != null) {
            currentTimeText.setText(formatTime((int) playerAsset.getPlaybackTime())); // this will show the exact time that playing
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty or null URL gets only a message; nothing plays and the thumb color is not
        // reapplied.
        if (this.mediaUrl == null || this.mediaUrl.isEmpty()) {
            showToast(R.string.msg_360degree_cannot_play);
        } else {
            try {
                // Plays only if playback was running before onPause; a fresh fragment plays
                // because resumePlaying defaults to true.
                if (resumePlaying) {
                    if (playerAsset != null) {
                        playerAsset.play();
                        updatePlayPauseIcon();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressBar.getThumb().setColorFilter(thumbColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Writes the same seven keys that onActivityCreated reads on restore.
        savedInstanceState.putString(EXTRAS_MEDIA_TITLE, this.mediaTitle);
        savedInstanceState.putString(EXTRAS_MEDIA_URL, this.mediaUrl);
        savedInstanceState.putFloat(EXTRAS_MEDIA_POSITION, this.playbackPosition);
        savedInstanceState.putBoolean(EXTRAS_MEDIA_PLAYING, this.resumePlaying);
        savedInstanceState.putBoolean(EXTRAS_FULL_SCREEN, this.fullscreen);
        savedInstanceState.putBoolean(EXTRAS_NAVIGATION_MODE, this.motionNavigation);
        savedInstanceState.putInt(EXTRAS_PROGRESSBAR_THUMB_COLOR, this.thumbColor);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pairs with onStopTrackingTouch to hold off timer updates during a drag.
        progressUpdateEnabled = false;
    }

    @Override
    public void onStatusMessage(final PFAsset asset, PFAssetStatus status) {
        // Called by the asset, since loadAsset registers this fragment as its observer. The ints
        // passed to onPlayerStateChanged are 2, 3 and 4 for the buffering, ready and ended states.
        if (asset == null) {
            return;
        }
        switch (status) {
            case DOWNLOADING:
                // getDownloadProgress is logged as a percent complete.
                Log.d(TAG, "Downloading 360? movie: " + playerAsset.getDownloadProgress() + " percent complete");
                showDebugStatus("Downloading");
                if (this.playerStateListener != null) {
                    // buffering
                    playerStateListener.onPlayerStateChanged(true, 2);
                }
                break;
            // Error clears keep-screen-on, tells the state listener if one is set, and shows an
            // alert through the activity's CommonAppInterface.
            case ERROR:
                Log.d(TAG, "Error");
                showDebugStatus("ERROR");
                hideWorkingBar2();
                DeviceUtils.setKeepScreenOn(getActivity(), false);
                if (this.playerStateListener != null)
                    playerStateListener.onPlayerError(new Exception("Can Not Play 360 Degree Video"));
                showAlert(R.string.alert_title_found_error, R.string.msg_360degree_cannot_play);
                break;
            case DOWNLOADED:
                if (asset != null) {
                    Log.d(TAG, "Downloaded to " + asset.getUrl());
                }
                if (this.playerStateListener != null) {
                    // ready
                    playerStateListener.onPlayerStateChanged(true, 3);
                }
                break;
            case LOADED:
                Log.d(TAG, "Loaded");
                break;
            // Completion stops the timer and leaves the seek bar at its last value; the icon
            // switches to play because the status is no longer PLAYING.
            case COMPLETE:
                Log.d(TAG, "Complete");
                showDebugStatus("END");
                updatePlayPauseIcon();
                DeviceUtils.setKeepScreenOn(getActivity(), false);
                if (this.playerStateListener != null) {
                    // ended
                    playerStateListener.onPlayerStateChanged(true, 4);
                }
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
                break;
            case DOWNLOADCANCELLED:
                Log.d(TAG, "Download cancelled");
                break;
            case PAUSED:
                Log.d(TAG, "Paused");
                showDebugStatus("PAUSED");
                updatePlayPauseIcon();
                if (this.playerStateListener != null)
                    playerStateListener.onPlayerPause();
                break;
            // Each PLAYING status replaces the timer, so repeated play and pause cycles still
            // leave one progress task.
            case PLAYING:
                Log.d(TAG, "Playing");
                showDebugStatus("PLAYING");
                hideWorkingBar2();
                updatePlayPauseIcon();
                DeviceUtils.setKeepScreenOn(getActivity(), true);
                if (this.playerStateListener != null)
                    playerStateListener.onPlayerPlay();
                if (!adsVideoMode && !minimalMode) progressBar.setEnabled(true);
                // Example: paused at 42.0 s by a rotation, onPause saves 42.0 and the restore
                // reads it back. The first PLAYING seeks to 42.0 and clears it to 0, and later
                // PLAYING statuses do not seek again.
                if (playbackPosition > 0) {
                    asset.setPLaybackTime(playbackPosition);
                    playbackPosition = 0;
                }
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
                timer = new Timer();
                TimerTask progressTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (asset == null)
                            return;
                        // The task runs on the Timer thread and stops updating once the fragment
                        // is being removed.
                        if (isRemoving())
                            return;
                        if (progressUpdateEnabled && progressBar != null && asset != null) {
                            // Max and progress are truncated to whole seconds, so a 125.7 s asset
                            // gives max 125.
                            progressBar.setMax((int) asset.getDuration());
                            progressBar.setProgress((int) asset.getPlaybackTime());
                        }
                    }
                };
                // Runs at once and then every 500 ms.
                timer.schedule(progressTask, 0, 500);
                break;
            case STOPPED:
                Log.d(TAG, "Stopped");
                showDebugStatus("STOPPED");
                updatePlayPauseIcon();
                DeviceUtils.setKeepScreenOn(getActivity(), false);
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
                // Stopping resets and disables the seek bar until the next PLAYING status enables
                // it again.
                progressBar.setProgress(0);
                progressBar.setEnabled(false);
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        progressUpdateEnabled = true;
    }

    /**
     * Exceptions are only printed. The pause icon changes when the asset reports PAUSED.
     */
    public void pause() {
        if (playerAsset == null)
            return;
        try {
            playerAsset.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions are only printed. The icon, keep-screen-on and the timer follow when the asset
     * reports PLAYING.
     */
    public void play() {
        if (playerAsset == null)
            return;
        try {
            playerAsset.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The position is in milliseconds and is divided by 1000 before it reaches the asset. This is a different scale
     * from the seek bar path in onProgressChanged.
     */
    public void seekTo(float position) {
        if (playerAsset == null)
            return;
        playerAsset.setPLaybackTime((position / 1000));
    }

    public void setFullscreen(boolean fullscreen) {
        // Ads mode and a detached fragment leave both the flag and the orientation unchanged.
        if (adsVideoMode)
            return;
        if (getActivity() == null) return;

        this.fullscreen = fullscreen;
        // Fullscreen locks landscape and leaving it calls lockDeviceOrientation, then the player
        // is told to recompute its view for the new orientation.
        if (fullscreen) {
            DeviceUtils.lockDeviceOrientationLandscape(getActivity());
            if (fullscreenListener != null) {
                fullscreenListener.onGoToFullscreen();
            }
        } else {
            DeviceUtils.lockDeviceOrientation(getActivity());
            if (fullscreenListener != null) {
                fullscreenListener.onReturnFromFullscreen();
            }
        }
        if (fullscreenListener == null) {
            Log.w(TAG, "PlayerControlListener.FullscreenListener not implemented");
        }

        if (player != null) {
            player.handleOrientationChange();
        }
        updateFullscreenIcon();
    }

    public void setFullscreenListener(final PlayerControlListener.FullscreenListener listener) {
        if (listener == null) {
            return;
        }
        // The wrapper checks adsVideoMode on every call, so switching to ads mode after the
        // listener is set still silences it. A null argument keeps the previous listener.
        this.fullscreenListener = new PlayerControlListener.FullscreenListener() {
            @Override
            public void onGoToFullscreen() {
                if (adsVideoMode)
                    return;
                listener.onGoToFullscreen();
            }

            @Override
            public void onReturnFromFullscreen() {
                if (adsVideoMode)
                    return;
                listener.onReturnFromFullscreen();
            }
        };
    }

    /**
     * Clears all three mode flags; like the other mode setters, it changes the layout only if
     * called before onActivityCreated.
     */
    public void setModeDefaultPlayerMode() {
        this.adsVideoMode = false;
        this.chromelessMode = false;
        this.minimalMode = false;
    }

    public void setPlayerStateListener(final PlayerControlListener.PlayerStateListener listener) {
        if (listener == null) {
            return;
        }
        // Forwards four callbacks. Video size changes are dropped because onVideoSizeChanged has
        // an empty body. A null argument keeps the previous listener.
        this.playerStateListener = new PlayerControlListener.PlayerStateListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }

            @Override
            public void onPlayerError(Exception exception) {
                listener.onPlayerError(exception);
            }

            @Override
            public void onPlayerPlay() {
                listener.onPlayerPlay();
            }

            @Override
            public void onPlayerPause() {
                listener.onPlayerPause();
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            }
        };
    }

    /**
     * Needs progressBar, which onActivityCreated assigns. The color is also saved and reapplied in
     * onResume.
     */
    public void setProgressPositionThumbColor(int color) {
        this.thumbColor = color;
        progressBar.getThumb().setColorFilter(this.thumbColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Ads mode also turns on minimal mode, so the time labels and the extra buttons are hidden
     * too.
     */
    public void setUseAdsVideoMode() {
        this.adsVideoMode = true;
        this.minimalMode = true;
    }

    public void setUseChromelessMode() {
        this.chromelessMode = true;
    }

    public void setUseMinimalMode() {
        this.minimalMode = true;
    }

    private void showDebugStatus(String text) {
        // Debug text appears only when the host activity implements CommonDebugInterface;
        // otherwise nothing happens.
        if (getActivity() instanceof CommonDebugInterface) {
            ((CommonDebugInterface) getActivity()).showDebugInfo(text);
        }
    }

    private void toggleFullscreen() {
        // Goes through setFullscreen, so the ads-mode and detached checks apply to the button too.
        setFullscreen(!fullscreen);
    }

    private void hideWorkingBar2() {
        // Does nothing unless the host activity implements CommonAppInterface; showWorkingBar2
        // below follows the same rule.
        if (getActivity() instanceof CommonAppInterface) {
            ((CommonAppInterface) getActivity()).hideWorkingBar();
        }
    }

    private void showWorkingBar2() {
        if (getActivity() instanceof CommonAppInterface) {
            ((CommonAppInterface) getActivity()).showWorkingBar();
        }
    }

    private void updateFullscreenIcon() {
        // Skipped until an asset exists, so after a failed load the icon keeps its layout default.
        if (fullscreenButton == null || playerAsset == null)
            return;
        if (isFullscreen()) {
            fullscreenButton.setImageResource(R.drawable.icon_media_unfullscreen);
        } else {
            fullscreenButton.setImageResource(R.drawable.icon_media_fullscreen);
        }
    }

    private void updateNavigationIcon() {
        // Picks the icon from motionNavigation, not navigationMode, so every mode change must
        // update both.
        if (motionNavigation) {
            navigationButton.setImageResource(R.drawable.icon_nav_motion);
        } else {
            navigationButton.setImageResource(R.drawable.icon_nav_touch);
        }
    }

    private void updatePlayPauseIcon() {
        // The icon follows the asset status at the moment of the call; status callbacks call this
        // again when the state settles.
        if (pauseButton == null || playerAsset == null)
            return;
        if (isPlaying()) {
            pauseButton.setImageResource(R.drawable.icon_media_pause);
        } else {
            pauseButton.setImageResource(R.drawable.icon_media_play);
        }
    }

    /**
     * Takes whole seconds. For example, 3725 gives hours 1, minutes 2 and seconds 5, shown as
     * "1:02:05", while 95 gives "01:35" because the hours part is dropped when it is zero.
     */
    private String formatTime(int timeSeconds) {
        int totalSeconds = timeSeconds;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    private boolean loadAsset(String assetUrl) {
        // Returns false when detached, so the controls stay hidden.
        if (getActivity() == null) {
            return false;
        }
        try {
            // Any earlier player and asset are released before new ones are made.
            if (player != null) {
                player.release();
            }
            if (playerAsset != null) {
                playerAsset.release();
            }
            player = PFObjectFactory.view(getActivity());
            // Passing this registers the fragment as the observer, which routes all status changes
            // to onStatusMessage.
            playerAsset = PFObjectFactory.assetFromUri(getActivity(), Uri.parse(assetUrl), this);
            player.displayAsset(playerAsset);
            // Uses the mode loaded from the bundle; on a fresh start initNavigationMode replaces
            // it right after.
            player.setNavigationMode(navigationMode);
            playerScreen.addView(player.getView(), 0);
        } catch (Exception e) {
            // A failed load is reported to the state listener if one is set; otherwise an alert is
            // shown.
            if (this.playerStateListener != null)
                playerStateListener.onPlayerError(new Exception("Video Not Supported by Device"));
            else
                showAlert(R.string.alert_title_error, R.string.msg_streaming_unsupport);
            return false;
        }
        // The working bar stays up until a PLAYING or ERROR status hides it.
        showWorkingBar2();
        showDebugStatus("PREPARING");
        return true;
    }

    private void togglePlayback() {
        if (playerAsset == null)
            return;
        try {
            if (isPlaying()) {
                playerAsset.pause();
            } else {
                playerAsset.play();
            }
            // The icon is refreshed right away and again when the asset reports PAUSED or PLAYING.
            updatePlayPauseIcon();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setControlsVisible(boolean visible) {
        controllerBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The navigation button is hidden when the device cannot do MOTION navigation, even if the
        // controls are visible.
        navigationButton.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (player != null) {
            if (!player.supportsNavigationMode(PFNavigationMode.MOTION)) {
                navigationButton.setVisibility(View.GONE);
            }
        }

        updatePlayPauseIcon();
        updateFullscreenIcon();
    }

    private void showAlert(int titleId, int messageId) {
        // Alerts appear only when the host activity implements CommonAppInterface.
        if (getActivity() instanceof CommonAppInterface) {
            ((CommonAppInterface) getActivity()).showAlertDialog(titleId, messageId);
        }
    }

    private void showToast(int resId) {
        if (getActivity() == null)
            return;
        // Cancelling the earlier toast means quick repeated taps show only the latest message.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT);
        toast.show();
    }

    private void initNavigationMode() {
        if (player == null)
            return;
        // MOTION is chosen whenever the player supports it, and TOUCH is the fallback. The
        // boolean, the player and the icon are all updated together.
        if (player.supportsNavigationMode(PFNavigationMode.MOTION)) {
            navigationMode = PFNavigationMode.MOTION;
            motionNavigation = true;
        } else {
            navigationMode = PFNavigationMode.TOUCH;
            motionNavigation = false;
        }
        player.setNavigationMode(navigationMode);
        updateNavigationIcon();
    }
}
