/*
 * Hosts an ExoPlayer-based video player in a Fragment and builds the title bar, overlay buttons,
 * controller, volume bar and track-configuration panel around one player screen. onActivityCreated
 * takes the media parameters from the arguments or the saved state. initializePlayer builds the
 * player lazily and prepares a source chosen from the URL, and releasePlayer tears it down while
 * recording a resume point; the SDK_INT 23 split picks which lifecycle pair does this. Player
 * callbacks drive the UI, and onPlayerReady runs once per preparation to apply the mode flags,
 * pick the start position and rebuild the track menus. Timeshift and catch-up rebuild the stream
 * URL from the EpisodeHolder and restart the player, with an HTTP probe for timeshift and a
 * one-shot fallback in onPlayerError for catch-up. The bars auto-hide against a deadline that a
 * delayed runnable checks.
 */
package net.evvotec.lib.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.DebugTextViewHelper;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import net.evvotec.lib.CommonAppInterface;
import net.evvotec.lib.CommonDebugInterface;
import net.evvotec.lib.media.exoplayer2.EventLogger;
import net.evvotec.lib.media.exoplayer2.TCAdaptiveTrackSelection;
import net.evvotec.lib.media.exoplayer2.TCExoPlayer;
import net.evvotec.lib.media.exoplayer2.TCExoPlayerFactory;
import net.evvotec.lib.media.exoplayer2.TCExoPlayerView;
import net.evvotec.lib.media.exoplayer2.TCRenderersFactory;
import net.evvotec.lib.media.exoplayer2.TCTrackSelectionHelper;
import net.evvotec.lib.media.exoplayer2.TCTrackSelector;
import net.evvotec.lib.media.exoplayer2.ext.ffmpeg3.FFmpegDecoderException;
import net.evvotec.lib.media.util.BaseUtils;
import net.evvotec.lib.media.util.DeviceUtils;
import net.evvotec.lib.media.util.EpisodeHolder;
import net.evvotec.lib.media.util.StreamUtils;
import net.evvotec.lib.media.widget.VerticalSeekBar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own player listener, video listener and media-source listener. It is the
 * PlaybackPreparer for the player view and the CustomMediaPlayerControl behind controllerView, so
 * the controller's buttons call back into start, pause, seekTo and toggleFullScreen here.
 */
public class MediaPlayerExoFragment extends Fragment implements View.OnClickListener, PlaybackPreparer,
        PlayerControlView.VisibilityListener, MediaSourceEventListener, Player.EventListener,
        SimpleExoPlayer.VideoListener, CustomVideoControllerView.CustomMediaPlayerControl,
        PlayerControlListener.PlayerBackwardForwardListener, PlayerControlListener.PlayerPrevNextListener {

    // Extras Attributes
    public static final String EXTRAS_MEDIA_ID                  = "EXTRAS_MEDIA_ID";
    public static final String EXTRAS_MEDIA_TYPE                = "EXTRAS_MEDIA_TYPE";
    public static final String EXTRAS_MEDIA_URL                 = "EXTRAS_MEDIA_URL";
    public static final String EXTRAS_MEDIA_TITLE               = "EXTRAS_MEDIA_TITLE";
    public static final String EXTRAS_MEDIA_PLAYING             = "EXTRAS_MEDIA_PLAYING";
    public static final String EXTRAS_MEDIA_EPISODE_HOLDER      = "EXTRAS_MEDIA_EPISODE_HOLDER";
    /**
     * onActivityCreated reads this key only from saved state, because newInstance sets
     * useTimeShift on the field rather than in the arguments; it survives re-creation only through
     * onSaveInstanceState.
     */
    public static final String EXTRAS_MEDIA_USE_TIMESHIFT       = "EXTRAS_MEDIA_USE_TIMESHIFT";
    public static final String EXTRAS_FORCE_SOFTWARE_DECODER    = "EXTRAS_FORCE_SOFTWARE_DECODER";
    public static final String EXTRAS_VIDEO_SIZE_LIMIT          = "EXTRAS_VIDEO_SIZE_LIMIT";
    public static final String EXTRAS_MEDIA_POSITION            = "EXTRAS_MEDIA_POSITION";
    public static final String EXTRAS_FULL_SCREEN               = "EXTRAS_FULL_SCREEN";

    /**
     * Ten minutes in milliseconds (10 * 60 * 1000 = 600000), the step of the backward/forward
     * buttons; getCurrentPosition and getDuration use the same unit.
     */
    public static final int DURATION_PLAYER_SKIP_10MINS = (10 * 60 * 1000);

    // Intent Internal Attributes
    public static final String DRM_SCHEME_EXTRA = "drm_scheme";
    /**
     * initializePlayer reads the DRM keys and AD_TAG_URI_EXTRA from the host Activity's Intent,
     * not from the fragment arguments, along with a literal "drm_scheme_uuid" fallback key.
     */
    public static final String DRM_LICENSE_URL = "drm_license_url";
    public static final String DRM_KEY_REQUEST_PROPERTIES = "drm_key_request_properties";
    public static final String DRM_MULTI_SESSION = "drm_multi_session";
    public static final String EXTENSION_EXTRA = "extension";
    public static final String AD_TAG_URI_EXTRA = "ad_tag_uri";
    public static final String URI_LIST_EXTRA = "uri_list";
    public static final String EXTENSION_LIST_EXTRA = "extension_list";

    public static final String ACTION_VIEW = "net.evvotec.app.demoexoplayer2.action.VIEW";

    public static final String ACTION_VIEW_LIST =
            "net.evvotec.app.demoexoplayer2.action.VIEW_LIST";

    public static final String TAG = "ExoPlayerFragment";

    /**
     * Shared by every instance and passed both to the media data source factory and to the
     * adaptive track selection factory, so both see the same transfer measurements.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    /**
     * Process-wide cookie store: the static block sets its policy and onCreate installs it as the
     * default CookieHandler.
     */
    private static final CookieManager cookieManager = new CookieManager();

    // Media Controller Attributes
    private boolean showSeekButtons = true;
    /**
     * Turned on by setPlayerPrevNextListener; onActivityCreated maps it to VISIBLE or INVISIBLE,
     * so the hidden buttons keep their layout space.
     */
    private boolean showPrevNextButtons= false;
    private boolean showVideoTitle = false;

    /**
     * When false, setFullscreen still records the flag but skips the orientation lock and the
     * fullscreen listener unless it is called with force=true.
     */
    private boolean autoRotateToFullscreen = true;
    private boolean autoRotateFromFullscreen = true;
    /**
     * mediaControllerEnabled gates every controllerView.show call; overlayControlEnabled gates the
     * overlay bar and the large play button. setEnableMediaControls sets both at once.
     */
    private boolean mediaControllerEnabled = true;
    private boolean overlayControlEnabled = true;
    /**
     * When true, applyTrackSelection closes the config panel 300 ms after a track is picked.
     */
    private boolean hideConfigMenuAfterSelection = true;

    // Default Player Mode
    private boolean useAdsVideoMode = false;
    /**
     * Presentation modes: each setUse...Mode setter clears the other three and useTimeShift.
     * onActivityCreated reads them to hide buttons when the views are built, and onPlayerReady
     * applies the same rules again on each ready.
     */
    private boolean useChromelessMode = false;
    private boolean useBasicMode = false;
    private boolean useMinimalMode = false;
    /**
     * useLiveOnly hides the 10-minute buttons. useTimeShift makes getCurrentPosition report
     * getDuration() minus timeShiftOffset, and when VLB is not forced it also moves getDuration
     * and seekTo onto the episode holder's timeshift window.
     */
    private boolean useLiveOnly = false;
    private boolean useTimeShift = false;

    // Specific Video Size & Orientation
    private boolean standalonePlayer = false;
    /**
     * Portrait video skips the landscape lock in setFullscreen and is never stretched by
     * setVideoAspectRatioMode; standalonePlayer shows the back icon and forces fullscreen in
     * onStart.
     */
    private boolean usePortraitVideo = false;

    // Catch Up TV
    private boolean catchUpRetryPending = false;
    /**
     * State for one catch-up extension attempt. extendCatchUpBackward/Forward fill these before
     * restarting. If the widened window fails, onPlayerError uses them to restore the original URL
     * and position; otherwise onPlayerReady clears the pending flag after a toast.
     */
    private boolean wasPlayingBeforeCatchUp = false;
    private int catchUpOriginalDuration = 0;
    private String catchUpOriginalUrl = "";

    // App Integration
    private boolean fullscreen = false; // original setup to non-fullscreen
    private boolean shouldPlayOnResume = true; // auto start video playback
    private int seekPosition = 0; // start playback from time position
    /**
     * Example: with a 7200000 ms window and an offset of 600000, getCurrentPosition reports
     * 6600000; an offset of 0 means the live edge.
     */
    private int timeShiftOffset = 0; // keep offset of TimeShift (compare to max timeshift duration)

    /**
     * Display width after the pixel aspect ratio is applied in onVideoSizeChanged; with
     * videoHeight it feeds the zoom/fit choice in checkSetVideoFrameAspectRatio and
     * applyResizeMode.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Degrees modulo 360 as set by setVideoRotation; applied to the aspect-ratio frame once the
     * texture view exists.
     */
    private int videoRotation;

    // Video Decoder Type
    private int decoderType = 0; // 0=Auto,1=Hard,2=Soft
    private int aspectRatioMode = 3; // 3 = keep aspect ratio, 4 = stretch
    private int videoSizeLimitIndex = 9; // 9 = no limit
    private String mediaUrl = "";
    private String mediaTitle = "untitled";
    /**
     * setDecoderType keeps this in step with decoderType, and buildMediaSource sets it for type 3
     * sources. initializePlayer reads it when it next creates a player.
     */
    private boolean forceSoftwareDecoder = false; // shortcut for decoder type
    private boolean ffmpegDecoderFailed = false; // FFmpeg init failed; stay on MediaCodec
    private long videoSizeLimit = 0; // 0 = unlimited
    private EpisodeHolder episodeHolder = null; // video episode context.

    private LinearLayout debugPanel;
    private TextView debugTextView;
    private TextView playerStateView;
    private boolean showDebugPanel = false;

    private int titleTextSize = 0; // 0 = default
    private Typeface titleTypeface = null;

    /**
     * Set to null in onActivityCreated; getVideoBitmap and getVideoScale use the texture view
     * taken from playerView.
     */
    private SurfaceView playerSurfaceView = null;
    private TextureView playerTextureView = null;

    /**
     * Created in onActivityCreated and anchored to the control_bar layout; many methods use it
     * without a null check, so they must run after onActivityCreated.
     */
    private CustomVideoControllerView controllerView;
    private LinearLayout overlayControlBar;
    private RelativeLayout volumeBarLayout;
    private VerticalSeekBar volumeSeekBar;
    private RelativeLayout configPanel;
    private ViewFlipper configViewFlipper;
    private LinearLayout configMainPanel;
    private LinearLayout audioConfigPanel;
    private LinearLayout videoConfigPanel;
    private LinearLayout subtitleConfigPanel;
    private LinearLayout audioMenu;
    private LinearLayout videoMenu;
    private LinearLayout subtitleMenu;
    private LinearLayout audioSubmenu;
    private LinearLayout videoSubmenu;
    private LinearLayout subtitleSubmenu;
    private ImageView remoteIcon;
    private ImageView shareIcon;
    private ImageView commentIcon;
    private ImageView epgIcon;
    private ImageView backIcon;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView playLargeButton;
    private ImageView backward10MinButton;
    private ImageView forward10MinButton;

    private RelativeLayout playerScreenLayout;
    private LinearLayout titleBar;
    private TextView titleView;

    private String mediaId;
    private int mediaType;
    /**
     * Labels of the chosen audio, video and subtitle tracks: populateTrackList and
     * applyTrackSelection write them, and updateTrackButtonLabels shows them.
     */
    private String audioTrackLabel;
    private String videoTrackLabel;
    private String subtitleTrackLabel;

    /**
     * Receives every touch on the player screen; pinch factors above 1.2 or below 0.8 switch
     * between stretch (4) and keep-aspect (3).
     */
    private ScaleGestureDetector scaleDetector;

    private TCExoPlayerView playerView;
    private AspectRatioFrameLayout aspectRatioLayout;
    private SubtitleView subtitleView;
    /**
     * Captured before any fullscreen change; the wrapped FullscreenListener restores it when
     * leaving fullscreen.
     */
    private ViewGroup.LayoutParams defaultLayoutParams;
    private TCTrackSelectionHelper trackSelectionHelper;
    private DebugTextViewHelper debugHelper;
    /**
     * Set on the first STATE_READY after a player is built and cleared by releasePlayer and
     * onPlayerError. As a result onPlayerReady runs once per preparation, and start() does nothing
     * before it.
     */
    private boolean isPrepared;
    /**
     * Rebuilt with each player from the current decoder and size limit; populateTrackList treats a
     * group as adaptive only while it exists.
     */
    private TrackSelection.Factory adaptiveTrackSelectionFactory;

    /**
     * Reloaded each time a bar fades; toggleConfigControl reuses whichever instances were loaded
     * last.
     */
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    private Handler mainHandler;
    private EventLogger eventLogger;
    /**
     * Host activity, or the parent fragment's activity when getActivity is null; initializePlayer
     * reads its Intent and passes it to the renderers factory.
     */
    private Activity activity;

    private TCTrackSelector trackSelector;
    private TCExoPlayer player;
    private DataSource.Factory mediaDataSourceFactory;
    private DataSource.Factory manifestDataSourceFactory;
    /**
     * Reset to null with each new player, so onTracksChanged warns about unsupported tracks once
     * per new TrackGroupArray instance.
     */
    private TrackGroupArray lastTrackGroups;
    /**
     * Set by pause() when it pauses at the live edge of an API-protocol live stream; the next
     * start() then reloads the URL so playback restarts from the live position.
     */
    private boolean liveReloadPending = false;

    /**
     * playWhenReady carries the play intent across player rebuilds. resumeWindowIndex and
     * resumePosition stay C.INDEX_UNSET/C.TIME_UNSET until saveResumePosition stores a point, and
     * initializePlayer seeks to that point before prepare.
     */
    private boolean playWhenReady;
    private int resumeWindowIndex;
    private long resumePosition;

    /**
     * Refreshed from the last window of every non-empty timeline; handleTimeShiftResponse checks
     * its duration before seeking to 0.
     */
    private Timeline.Window playbackWindow;
    /**
     * Created lazily by reflection in wrapWithAdsSource; adTagUri records which tag the loader
     * serves, so a different tag releases it first.
     */
    private AdsLoader adsLoader;
    private Uri adTagUri;

    private ViewGroup adOverlayGroup;

    /**
     * Set by onPlayerError and cleared after the next prepare; while it is set, each position
     * discontinuity refreshes the resume point.
     */
    private boolean trackUpdatePending;
    private ProgressBar progressBar;

    /**
     * Most listeners are stored as wrappers built by their setters. Every setter ignores a null
     * argument, leaving the previous listener in place.
     */
    private PlayerControlListener.UIControlListener uiControlListener;
    private PlayerControlListener.EpgListener epgListener;
    private PlayerControlListener.CommentListener commentListener;
    private PlayerControlListener.RemoteListener remoteListener;
    private PlayerControlListener.ShareListener shareListener;
    private PlayerControlListener.PlayerStateListener playerStateListener;
    private PlayerControlListener.FullscreenListener fullscreenListener;
    private PlayerControlListener.PlayerPrevNextListener prevNextListener;

    // Auto Hide Media Controller Code
    private Toast toast = null;
    /**
     * Latest moment at which the bars may auto-hide; delayHideTitleControlBars only moves it
     * later.
     */
    Date autoHideDeadline;
    public static final int secHideTitleControlBars = 3;
    /**
     * Bound to the looper of the thread that constructs the fragment, so autoFadeOutRunnable runs
     * there.
     */
    Handler hideHandler = new Handler();
    /**
     * Every delayHideTitleControlBars call posts this runnable, and a run that fires before the
     * deadline does nothing. Example: 3 s requests at t=0 and t=2 s set the deadline to 5 s; the
     * run at about 3.003 s returns, and the one at about 5.003 s hides the bars.
     */
    Runnable autoFadeOutRunnable = new Runnable() {
        @Override
        public void run() {
            Date now = new Date();
            Boolean runHide = false;
            if (now.getTime() > autoHideDeadline.getTime()) {
                // run hide controller
                runHide = true;
            }
            Log.d(TAG, "autoFadeOut run = " + runHide + " " + now);
            if (runHide) {
                hideTitleControlBars();
            }
        }
    };

    static {
        // Cookies are accepted only from the server that set them, for every fragment instance.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Packs the media parameters into the arguments so they survive fragment re-creation.
     * useTimeShift goes onto the field instead, so only onSaveInstanceState preserves it.
     */
    public static MediaPlayerExoFragment newInstance(String url, String title, String mediaId, int mediaType, EpisodeHolder episodeHolder, boolean useTimeShift, long videoSizeLimit, boolean forceSoftwareRenderer) {

        MediaPlayerExoFragment instance = new MediaPlayerExoFragment();
        Bundle extras = new Bundle();
        extras.putString(EXTRAS_MEDIA_TITLE, title);
        extras.putString(EXTRAS_MEDIA_URL, url);
        extras.putString(EXTRAS_MEDIA_ID, mediaId);
        extras.putInt(EXTRAS_MEDIA_TYPE, mediaType);
        extras.putSerializable(EXTRAS_MEDIA_EPISODE_HOLDER, episodeHolder);
        extras.putLong(EXTRAS_VIDEO_SIZE_LIMIT, videoSizeLimit);
        extras.putBoolean(EXTRAS_FORCE_SOFTWARE_DECODER, forceSoftwareRenderer);
        instance.useTimeShift = useTimeShift;
        instance.setArguments(extras);
        return instance;
    }

    // Internal methods
    public static UUID getDrmUuid(String typeString) throws UnsupportedDrmException {
        // Known scheme names match case-insensitively. Any other value must parse as a UUID
        // string; a parse failure becomes UnsupportedDrmException with REASON_UNSUPPORTED_SCHEME,
        // which initializePlayer maps to the unsupported-scheme message.
        switch (Util.toLowerInvariant(typeString)) {
            case "widevine":
                return C.WIDEVINE_UUID;
            case "playready":
                return C.PLAYREADY_UUID;
            case "clearkey":
                return C.CLEARKEY_UUID;
            default:
                try {
                    return UUID.fromString(typeString);
                } catch (RuntimeException e) {
                    throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
                }
        }
    }

    /**
     * Returning false from onScale keeps the detector accumulating from the start of the gesture,
     * so a slow pinch crosses 1.2 or 0.8 as a total. Factors between 0.8 and 1.2 leave the mode
     * unchanged.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // detect pinch zoom in(+)/zoom out(-)
            float scale = detector.getScaleFactor();
            if (scale > 1.2f) {
                setVideoAspectRatioMode(4);
            } else if (scale < 0.8f) {
                setVideoAspectRatioMode(3);
            }
            return false;
        }
    }

    /**
     * Drives the vertical volume bar: touching it pins the bars visible, and releasing restarts
     * the auto-hide countdown.
     */
    class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            // Only user-initiated changes reach the audio manager, so when syncVolumeBar or
            // adjustVolume set the progress, nothing loops back into setStreamVolume.
            if (b && player != null) {
                if (seekBar.getId() == R.id.seekbar_volume) {
                    AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    if (mediaControllerEnabled) {
                        controllerView.show();
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            showTitleControlBars();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            delayHideTitleControlBars(MediaPlayerExoFragment.secHideTitleControlBars);
        }
    }

    public void delayHideTitleControlBars(int sec) {
        // Adds sec to the SECOND field, and lenient Calendar rolls any overflow into minutes, e.g.
        // 12:00:58 plus 3 s becomes 12:01:01.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date()); // current time
        cal.set(Calendar.SECOND, (cal.get(Calendar.SECOND) + sec));
        // The deadline only moves forward, so a shorter delay requested later cannot hide the bars
        // earlier than one already promised.
        if (autoHideDeadline == null) {
            autoHideDeadline = cal.getTime();
        } else if (cal.getTime().getTime() > autoHideDeadline.getTime()) {
            autoHideDeadline = cal.getTime();
        }
        Log.d(TAG, "delayHideTitleControlBars = " + autoHideDeadline);
        // sec*1001 ms (3003 ms for 3 s) lands the run just past the deadline, where the strict now
        // > deadline test passes. Each call posts another run, and the deadline check filters out
        // stale ones.
        hideHandler.postDelayed(autoFadeOutRunnable, sec*1001);
    }

    public void resizeTitleWidth(Configuration newConfig) {
        if (getActivity() == null) {
            return;
        }

        if (titleView != null) {
            // Max width is the screen width minus 2 × 40 dp, converted to pixels; e.g. a 640 dp
            // screen allows 560 dp.
            int deviceWidth = newConfig.screenWidthDp;
            int actionBarSize = 40;
            int envelopeSize = actionBarSize * 2;
            titleView.setMaxWidth(AQUtility.dip2pixel(getActivity(), deviceWidth - envelopeSize));
        }
    }

    public void checkSetVideoFrameAspectRatio() {
        if (getActivity() == null) {
            return;
        }

        // Starts from the user's mode (4 means stretch) and later rules override earlier ones.
        // Fullscreen on a screen ratio below 1.5 keeps aspect. Portrait video whose ratio differs
        // by more than 0.05 keeps aspect. Fullscreen with a ratio within 0.05 of the screen
        // stretches. Example: mode 4, video ratio 1.33, screen ratio 1.78 in fullscreen stays
        // stretched.
        boolean disableZoomFrame = aspectRatioMode == 4;
        float videoFrameAspectRatio = DeviceUtils.getAspectRatio(videoWidth, videoHeight);
        float screenAspectRatio = DeviceUtils.getScreenAspectRatio(getActivity());
        float diffAspectRatio = Math.abs(videoFrameAspectRatio - screenAspectRatio);
        if (fullscreen && screenAspectRatio < 1.5) {
            disableZoomFrame = false;
        }
        if (usePortraitVideo && diffAspectRatio > 0.05f) {
            disableZoomFrame = false;
        }
        if (fullscreen && (diffAspectRatio <= 0.05f)) {
            disableZoomFrame = true;
        }

        // A frame taller than it is wide in a layout wider than it is tall always keeps its
        // aspect, whatever the earlier rules chose.
        if ( (videoWidth < videoHeight) && (playerScreenLayout.getWidth() > playerScreenLayout.getHeight())) {
            disableZoomFrame = false;
        }

        applyResizeMode(disableZoomFrame);
    }

    @Override
    public boolean isConfigControlShown() {
        if (configPanel == null) {
            return false;
        }
        return configPanel.isShown();
    }

    @Override
    public boolean isFullScreen() {
        return fullscreen;
    }

    @Override
    public boolean isStandalonePlayer() {
        return standalonePlayer;
    }

    /**
     * Each part has its own gate: the title rules in showTitleBar, the overlay flags in
     * showOverlayControlBar, mediaControllerEnabled here. Nothing here schedules the hide.
     */
    public void showTitleControlBars() {
        if (getActivity() == null) {
            return;
        }
        showTitleBar();
        showOverlayControlBar();
        if (mediaControllerEnabled) {
            controllerView.show();
        }
        if (uiControlListener != null) {
            uiControlListener.onShowControlBar();
        }
    }

    /**
     * Hides the title, overlay, volume bar and controller regardless of the enable flags;
     * controllerView must already exist.
     */
    public void hideTitleControlBars() {
        if (getActivity() == null) {
            return;
        }

        hideTitleBar();
        hideOverlayControlBar();
        hideVolumeControl();
        controllerView.hide();

        if (uiControlListener != null) {
            uiControlListener.onHideControlBar();
        }
    }

    public void showTitleBar() {
        if (useChromelessMode) {
            return;
        }

        if (getActivity() == null || titleBar == null) {
            return;
        }

        if (titleBar.isShown()) {
            return;
        }

        // The bar appears only for a standalone player or with showVideoTitle set. It is skipped
        // when there is neither a title nor any of the four icon listeners.
        if (standalonePlayer || showVideoTitle) {
            // pass
        } else {
            return;
        }

        if (TextUtils.isEmpty(mediaTitle) && (
                (epgListener == null) && (commentListener == null) && (remoteListener == null) && (shareListener == null) )) {
            return;
        }

        if (titleBar != null) {
            fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
            fadeInAnimation.setDuration(300);
            titleBar.setAnimation(fadeInAnimation);
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideTitleBar() {
        if (getActivity() == null || titleBar == null) {
            return;
        }

        if (titleBar.isShown()) {
            fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
            fadeOutAnimation.setDuration(250);
            titleBar.setAnimation(fadeOutAnimation);
            titleBar.setVisibility(View.GONE);
        }
    }

    /**
     * Syncs the bar to the current stream level before revealing it.
     */
    public void showVolumeControl() {
        if (getActivity() == null || volumeBarLayout == null) {
            return;
        }

        if (volumeBarLayout.isShown()) {
            return;
        }

        syncVolumeBar();
        volumeBarLayout.setVisibility(View.VISIBLE);
    }

    public void hideVolumeControl() {
        if (getActivity() != null) {
            if (volumeBarLayout != null) {
                if (volumeBarLayout.isShown()) {
                    volumeBarLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    public void showOverlayControlBar() {
        if (getActivity() == null || overlayControlBar == null) {
            return;
        }

        if (!overlayControlEnabled) {
            return;
        }

        if (useChromelessMode || useBasicMode) {
            return;
        }

        // The large button's icon follows playWhenReady through isPlaying: a play icon while
        // paused, a pause icon while playing.
        if (!isPlaying()) {
            playLargeButton.setImageResource(R.drawable.image_media_play_large);
        } else {
            playLargeButton.setImageResource(R.drawable.image_media_pause_large);
        }

        // Fades in only when the bar was hidden, so repeated calls don't restart the animation;
        // visibility is set either way.
        if (overlayControlBar.isShown()) {
            // pass
        } else {
            fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
            fadeInAnimation.setDuration(300);
            overlayControlBar.setAnimation(fadeInAnimation);
            playLargeButton.setAnimation(fadeInAnimation);
        }
        overlayControlBar.setVisibility(View.VISIBLE);
        playLargeButton.setVisibility(View.VISIBLE);
    }

    public void hideOverlayControlBar() {
        if (getActivity() == null || overlayControlBar == null) {
            return;
        }

        // The large play button stays visible while paused and is hidden only while playing.
        if (isPlaying()) {
            playLargeButton.setVisibility(View.GONE);
        }

        if (overlayControlBar.isShown()) {
            fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
            fadeOutAnimation.setDuration(250);
            overlayControlBar.setAnimation(fadeOutAnimation);
        }
        overlayControlBar.setVisibility(View.GONE);
    }

    // Start - Override Methods
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Falls back to the parent fragment's activity; initializePlayer later uses this field for
        // the Intent and the renderers factory.
        activity = getActivity();
        if (activity == null) {
            if (getParentFragment() != null ) {
                activity = getParentFragment().getActivity();
            }
        }

        // A fresh start reads the arguments from newInstance, with the defaults shown for missing
        // keys. A re-creation reads the bundle from onSaveInstanceState, including useTimeShift
        // and the last position.
        if (savedInstanceState == null) {
            Bundle extras = getArguments();
            if (extras != null) {
                mediaTitle = extras.getString(EXTRAS_MEDIA_TITLE, "untitled");
                mediaUrl = extras.getString(EXTRAS_MEDIA_URL, "");
                mediaId = extras.getString(EXTRAS_MEDIA_ID, "");
                mediaType = extras.getInt(EXTRAS_MEDIA_TYPE, -1);
                episodeHolder = (EpisodeHolder) extras.getSerializable(EXTRAS_MEDIA_EPISODE_HOLDER);
                fullscreen = extras.getBoolean(EXTRAS_FULL_SCREEN, false);

                shouldPlayOnResume = extras.getBoolean(EXTRAS_MEDIA_PLAYING, true);
                seekPosition = extras.getInt(EXTRAS_MEDIA_POSITION, 0);
                videoSizeLimit = extras.getLong(EXTRAS_VIDEO_SIZE_LIMIT, 0);
                forceSoftwareDecoder = extras.getBoolean(EXTRAS_FORCE_SOFTWARE_DECODER, false);

                // Without a holder, one is parsed from the URL in the VLB or MCB format that
                // FrameworkManager selects. An API-protocol holder forces mediaType 1, which lets
                // initializePlayer apply capability-based size and decoder choices.
                if (episodeHolder == null) {
                    if (FrameworkManager.getForceUseProtocolVLB()) {
                        episodeHolder = StreamUtils.parseUrlVlbProtocol(mediaUrl);
                    } else {
                        episodeHolder = StreamUtils.parseUrlMcbProtocol(mediaUrl);
                    }
                }
                if ((episodeHolder != null) && episodeHolder.vdoUseApiProtocol) {
                    mediaType = 1;
                }
                // A timeshift start targets the end of the window. No player exists yet, so this
                // is the holder's maximum timeshift duration, or 0 when VLB is forced.
                if (useTimeShift) {
                    seekPosition = getDuration();
                }
            }
        } else {
            mediaTitle = savedInstanceState.getString(EXTRAS_MEDIA_TITLE, "untitled");
            mediaUrl = savedInstanceState.getString(EXTRAS_MEDIA_URL, "");
            mediaId = savedInstanceState.getString(EXTRAS_MEDIA_ID, "");
            mediaType = savedInstanceState.getInt(EXTRAS_MEDIA_TYPE, -1);
            episodeHolder = (EpisodeHolder) savedInstanceState.getSerializable(EXTRAS_MEDIA_EPISODE_HOLDER);
            useTimeShift = savedInstanceState.getBoolean(EXTRAS_MEDIA_USE_TIMESHIFT, false);
            fullscreen = savedInstanceState.getBoolean(EXTRAS_FULL_SCREEN, false);

            shouldPlayOnResume = savedInstanceState.getBoolean(EXTRAS_MEDIA_PLAYING, true);
            seekPosition = savedInstanceState.getInt(EXTRAS_MEDIA_POSITION, 0);
            videoSizeLimit = savedInstanceState.getLong(EXTRAS_VIDEO_SIZE_LIMIT, 0);
            forceSoftwareDecoder = savedInstanceState.getBoolean(EXTRAS_FORCE_SOFTWARE_DECODER, false);
        }
        // Copied once here; onResume copies it again before any rebuild.
        playWhenReady = shouldPlayOnResume;

        // Drops any earlier resume point, so the first prepare starts at the default position and
        // onPlayerReady then applies seekPosition.
        clearResumePosition();
        mainHandler = new Handler();
        // Manifests are fetched without the bandwidth meter and media with it, so only media
        // transfers feed the shared meter.
        manifestDataSourceFactory = buildDataSourceFactory(false);
        mediaDataSourceFactory = buildDataSourceFactory(true);
        playbackWindow = new Timeline.Window();
        scaleDetector = new ScaleGestureDetector(getActivity(), new ScaleListener());

        playerScreenLayout = (RelativeLayout) getView().findViewById(R.id.player_screen);
        // Consumes every touch. Each event feeds the pinch detector, each ACTION_DOWN toggles the
        // bars (even at the start of a pinch), and ACTION_UP calls performClick on the layout.
        playerScreenLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (scaleDetector != null) {
                    scaleDetector.onTouchEvent(event);
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // action down event
                    toggleControlBars();
                    if (uiControlListener != null) {
                        uiControlListener.onTouchPlayerScreen();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // action up event
                    v.performClick();
                }
                return true;
            }
        });
        // Only the play/pause media key goes to the controller; other keys return false and fall
        // through to normal handling.
        playerScreenLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    result = controllerView.dispatchKeyEvent(keyEvent);
                }
                return result;
            }
        });
        playerScreenLayout.setOnClickListener(this);

        playerView = (TCExoPlayerView) getView().findViewById(R.id.player_view);
        playerView.setControllerVisibilityListener(this);
        playerView.requestFocus();
        aspectRatioLayout = (AspectRatioFrameLayout) playerView.getContentAspectRatioFrame();
        subtitleView = playerView.getSubtitleView();
        // Captured before the landscape check at the end of this method can call setFullscreen, so
        // it holds the windowed layout params.
        defaultLayoutParams = playerScreenLayout.getLayoutParams();

        debugPanel = (LinearLayout) getView().findViewById(R.id.debug_panel_view);
        debugTextView = (TextView) getView().findViewById(R.id.debug_text_view);
        playerStateView = (TextView) getView().findViewById(R.id.player_state_view);
        if (debugPanel != null) {
            debugPanel.setVisibility(showDebugPanel ? View.VISIBLE : View.GONE);
        }

        titleBar = (LinearLayout) getView().findViewById(R.id.title_bar);
        volumeBarLayout = (RelativeLayout) getView().findViewById(R.id.volume_bar);
        configPanel = (RelativeLayout) getView().findViewById(R.id.panel_config);
        overlayControlBar = (LinearLayout) getView().findViewById(R.id.overlay_control_bar);
        progressBar = (ProgressBar) getView().findViewById(R.id.progress_bar);
        // Everything starts hidden; the mode checks below and onPlayerReady decide what to reveal.
        titleBar.setVisibility(View.GONE);
        volumeBarLayout.setVisibility(View.GONE);
        configPanel.setVisibility(View.GONE);
        overlayControlBar.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        backIcon = (ImageView) getView().findViewById(R.id.icon_back);
        backIcon.setVisibility(View.GONE);
        epgIcon = (ImageView) getView().findViewById(R.id.icon_epg);
        epgIcon.setTag(episodeHolder);

        commentIcon = (ImageView) getView().findViewById(R.id.icon_comment);
        commentIcon.setTag(episodeHolder);

        remoteIcon = (ImageView) getView().findViewById(R.id.icon_remote);
        remoteIcon.setTag(episodeHolder);

        shareIcon = (ImageView) getView().findViewById(R.id.icon_share);
        shareIcon.setTag(episodeHolder);

        titleView = (TextView) getView().findViewById(R.id.text_title);
        titleView.setText(mediaTitle);
        if (titleTypeface != null) {
            titleView.setTypeface(titleTypeface);
        }
        if (titleTextSize > 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
        }

        playLargeButton = (ImageView) getView().findViewById(R.id.image_media_play_large);
        playLargeButton.setOnClickListener(this);
        playLargeButton.setVisibility(View.GONE);
        backward10MinButton = (ImageView) getView().findViewById(R.id.image_media_backward_10mins);
        backward10MinButton.setOnClickListener(this);
        // INVISIBLE keeps the overlay bar's layout when seek buttons are off; the mode checks
        // below use GONE instead.
        backward10MinButton.setVisibility(showSeekButtons ? View.VISIBLE : View.INVISIBLE);

        forward10MinButton = (ImageView) getView().findViewById(R.id.image_media_forward_10mins);
        forward10MinButton.setOnClickListener(this);
        forward10MinButton.setVisibility(showSeekButtons ? View.VISIBLE : View.INVISIBLE);

        prevButton = (ImageView) getView().findViewById(R.id.image_media_prev);
        nextButton = (ImageView) getView().findViewById(R.id.image_media_next);
        prevButton.setVisibility(showPrevNextButtons ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(showPrevNextButtons ? View.VISIBLE : View.INVISIBLE);

        // Built on the activity's base context and anchored into control_bar, except in chromeless
        // mode, where the anchor itself is hidden.
        controllerView = new CustomVideoControllerView(getActivity().getBaseContext(), false);
        if (!useChromelessMode) {
            controllerView.setAnchorView((RelativeLayout) getView().findViewById(R.id.control_bar));
        } else {
            getView().findViewById(R.id.control_bar).setVisibility(View.GONE);
        }

        volumeSeekBar = (VerticalSeekBar) getView().findViewById(R.id.seekbar_volume);
        volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekBarListener());

        // Sizes in dp from the current layout. In ads mode, a layout under 160 dp on either side
        // shrinks the large play button to 75%; so does one not yet measured, which reports 0.
        int deviceWidth = (int) AQUtility.pixel2dip(getContext(), playerScreenLayout.getWidth());
        int deviceHeight = (int) AQUtility.pixel2dip(getContext(), playerScreenLayout.getHeight());

        if (useAdsVideoMode) {
            if ((deviceWidth < 160) || (deviceHeight < 160)) {
                playLargeButton.setScaleX(0.75f);
                playLargeButton.setScaleY(0.75f);
            }
        }

        // onPlayerReady repeats these same mode rules each time a player becomes ready.
        if (useLiveOnly || useAdsVideoMode || useMinimalMode) {
            backward10MinButton.setVisibility(View.GONE);
            forward10MinButton.setVisibility(View.GONE);
        }

        if (useChromelessMode || useBasicMode) {
            backward10MinButton.setVisibility(View.GONE);
            forward10MinButton.setVisibility(View.GONE);
            playLargeButton.setVisibility(View.GONE);
        }

        if (useChromelessMode) {
            titleBar.setVisibility(View.GONE);
            controllerView.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(showVideoTitle ? View.VISIBLE : View.GONE);
        }

        if (!mediaControllerEnabled) {
            controllerView.hide();
        }

        playerSurfaceView = null;
        // The cast requires playerView to render through a TextureView. Applying the stored
        // rotation here covers a setVideoRotation call made before the views existed.
        playerTextureView = (TextureView) playerView.getVideoSurfaceView();
        setVideoRotation(videoRotation);

        configViewFlipper = (ViewFlipper) getView().findViewById(R.id.config_view_flipper);
        configMainPanel = (LinearLayout) getView().findViewById(R.id.panel_config_main);
        audioConfigPanel = (LinearLayout) getView().findViewById(R.id.panel_config_audio);
        videoConfigPanel = (LinearLayout) getView().findViewById(R.id.panel_config_video);
        subtitleConfigPanel = (LinearLayout) getView().findViewById(R.id.panel_config_subtitle);

        audioMenu = (LinearLayout) getView().findViewById(R.id.menu_config_audio);
        videoMenu = (LinearLayout) getView().findViewById(R.id.menu_config_video);
        subtitleMenu = (LinearLayout) getView().findViewById(R.id.menu_config_subtitle);

        audioSubmenu = (LinearLayout) getView().findViewById(R.id.submenu_config_audio);
        videoSubmenu = (LinearLayout) getView().findViewById(R.id.submenu_config_video);
        subtitleSubmenu = (LinearLayout) getView().findViewById(R.id.submenu_config_subtitle);

        // All config panels and menu rows route to onClick, which switches the flipper page by
        // view id.
        configMainPanel.setOnClickListener(this);
        audioConfigPanel.setOnClickListener(this);
        videoConfigPanel.setOnClickListener(this);
        subtitleConfigPanel.setOnClickListener(this);

        audioMenu.setOnClickListener(this);
        videoMenu.setOnClickListener(this);
        subtitleMenu.setOnClickListener(this);

        audioSubmenu.setOnClickListener(this);
        videoSubmenu.setOnClickListener(this);
        subtitleSubmenu.setOnClickListener(this);

        // start in fullscreen on phones held in landscape
        if (!useAdsVideoMode) {
            boolean isTablet = DeviceUtils.isTablet(getActivity());
            if (!isTablet && DeviceUtils.getScreenOrientation(getActivity()).contains("landscape")) {
                setFullscreen(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // When paused, the large button resumes a prepared player or builds one with autoplay,
        // then hides itself; when playing, it pauses only if the button is visible.
        if (v.getId() == R.id.image_media_play_large) {
            if (!isPlaying()) {
                if (isPrepared && (player != null)) {
                    start();
                } else {
                    playWhenReady = true;
                    shouldPlayOnResume = true;
                    initializePlayer();
                }
                playLargeButton.setVisibility(View.GONE);
            } else {
                if (playLargeButton.isShown()) {
                    pause();
                }
            }
        } else if (v.getId() == R.id.icon_back) {
            // The back icon (standalone mode) pauses and finishes the host activity with
            // RESULT_OK.
            pause();
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else if (v.getId() == R.id.icon_epg) {
            if (epgListener != null) {
                epgListener.onGotoEpg();
            }
        } else if (v.getId() == R.id.icon_comment) {
            if (commentListener != null) {
                commentListener.onCommentClicked();
            }
        } else if (v.getId() == R.id.icon_remote) {
            if (remoteListener != null) {
                remoteListener.onRemoteClicked();
            }
        } else if (v.getId() == R.id.icon_share) {
            if (shareListener != null) {
                shareListener.onShare();
            }
        } else if (v.getId() == R.id.image_media_prev) {
            onControlPrev();
        } else if (v.getId() == R.id.image_media_next) {
            onControlNext();
        } else if (v.getId() == R.id.image_media_backward_10mins) {
            onControlBackward10Mins();
        } else if (v.getId() == R.id.image_media_forward_10mins) {
            onControlForward10Mins();
        } else if (v.getId() == R.id.menu_config_video) {
            configViewFlipper.setInAnimation(getActivity(), R.anim.in_right);
            configViewFlipper.setOutAnimation(getActivity(), R.anim.out_left);
            configViewFlipper.setDisplayedChild(1);
        } else if (v.getId() == R.id.menu_config_audio) {
            configViewFlipper.setInAnimation(getActivity(), R.anim.in_right);
            configViewFlipper.setOutAnimation(getActivity(), R.anim.out_left);
            configViewFlipper.setDisplayedChild(2);
        } else if (v.getId() == R.id.menu_config_subtitle) {
            configViewFlipper.setInAnimation(getActivity(), R.anim.in_right);
            configViewFlipper.setOutAnimation(getActivity(), R.anim.out_left);
            configViewFlipper.setDisplayedChild(3);
        } else if ((v.getId() == R.id.submenu_config_video) || (v.getId() == R.id.submenu_config_audio) || (v.getId() == R.id.submenu_config_subtitle)) {
            configViewFlipper.setInAnimation(getActivity(), R.anim.in_left);
            configViewFlipper.setOutAnimation(getActivity(), R.anim.out_right);
            configViewFlipper.setDisplayedChild(0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (showVideoTitle) {
            resizeTitleWidth(newConfig);
        }

        // On phones, rotation drives fullscreen: portrait leaves it and landscape enters it.
        // Tablets and ads mode keep the current state.
        if (!useAdsVideoMode) {
            boolean isTablet = DeviceUtils.isTablet(getActivity());
            if (!isTablet) {
                if ((newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
                        && isFullScreen()) {
                    // switch back to window mode
                    setFullscreen(false);
                } else if ((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                        && !isFullScreen()) {
                    // switch to full screen mode
                    setFullscreen(true);
                }
            }
        }
    }

    @Override
    public void onControlBackward10Mins() {
        // Within the first ten minutes: VOD rewinds to 0, catch-up widens the window backward and
        // live timeshift rewinds to 0.
        if (getCurrentPosition() > DURATION_PLAYER_SKIP_10MINS) {
            // Example: at 25 min (1500000 ms) this seeks to 15 min; at 7 min a VOD goes to 0
            // instead.
            Log.d(TAG, "seek backward 10mins");
            seekTo(getCurrentPosition() - DURATION_PLAYER_SKIP_10MINS);
        } else {
            if ((episodeHolder == null) || !episodeHolder.vdoUseApiProtocol) {
                Log.d(TAG, "seek VOD to start position");
                seekTo(0);
            } else if (episodeHolder.isEpisodeCatchUp()) {
                Log.d(TAG, "extends CatchUp backward -10mins");
                extendCatchUpBackward();
            } else {
                Log.d(TAG, "seek TimeShift to start position");
                seekTo(0);
            }
        }
    }

    @Override
    public void onControlForward10Mins() {
        // For timeshift sources the distance to the end equals timeShiftOffset. Example: duration
        // 3600000 and position 3300000 leave 300000, which is not over 600000, so a VOD jumps to
        // 3595000, 5 s before the end.
        if (Math.abs(getDuration() - getCurrentPosition()) > DURATION_PLAYER_SKIP_10MINS) {
            Log.d(TAG, "seek forward 10mins");
            seekTo(getCurrentPosition() + DURATION_PLAYER_SKIP_10MINS);
        } else {
            if ((episodeHolder == null) || !episodeHolder.vdoUseApiProtocol) {
                Log.d(TAG, "seek VOD to near end position");
                seekTo(getDuration() - 5000);
            } else if (episodeHolder.isEpisodeCatchUp()) {
                Log.d(TAG, "extends CatchUp forward +10mins");
                extendCatchUpForward();
            } else {
                // On the MCB timeshift path, seekTo(getDuration()) yields an offset of 0, which
                // setMediaTimeShiftURL treats as returning to the live URL.
                Log.d(TAG, "seek TimeShift to LIVE position");
                seekTo(getDuration());
            }
        }
    }

    @Override
    public void onControlNext() {
        if (prevNextListener != null) {
            prevNextListener.onControlNext();
        }
    }

    @Override
    public void onControlPrev() {
        if (prevNextListener != null) {
            prevNextListener.onControlPrev();
        }
    }

    /**
     * A zero delay still goes through the deadline check, so if a later deadline is already
     * pending the bars stay until then.
     */
    @Override
    public void onControllerTimeout() {
        Log.d(TAG, "onControllerTimeout hideOverlayControlBar");
        delayHideTitleControlBars(0);
    }

    /**
     * Replaces any other default CookieHandler with the shared manager, process-wide.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CookieHandler currentHandler = CookieHandler.getDefault();
        if (currentHandler != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_media_player_exo, container, false);
    }

    /**
     * The ads loader outlives player releases; it is released here, or earlier when the ad tag
     * changes or disappears.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseAdsLoader();
    }

    @Override
    public void onDownstreamFormatChanged(int trackType, Format trackFormat, int trackSelectionReason,
                                          Object trackSelectionData, long mediaTimeMs) {
        // Do nothing.
    }

    @Override
    public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
                               int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs,
                               long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs,
                               long bytesLoaded) {
        // Do nothing.
    }

    @Override
    public void onLoadCompleted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
                                int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs,
                                long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs,
                                long bytesLoaded) {
        // Do nothing.
    }

    @Override
    public void onLoadError(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
                            int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs,
                            long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs,
                            long bytesLoaded, IOException error, boolean wasCanceled) {
        // Wraps the IOException as a source error and handles it like a player error.
        onPlayerError(ExoPlaybackException.createForSource(error));
    }

    @Override
    public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
                              int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs,
                              long mediaEndTimeMs, long elapsedRealtimeMs) {
        // Do nothing.
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Do nothing.
    }

    @Override
    public void onPause() {
        super.onPause();

        // Position and play state are captured before pausing, so onSaveInstanceState and the next
        // onResume see the state from before the pause.
        seekPosition = getCurrentPosition();
        shouldPlayOnResume = isPlaying();
        if (shouldPlayOnResume) {
            pause();
        }

        // recheck must point  to current live position
        if ((episodeHolder != null) && episodeHolder.vdoUseApiProtocol && (episodeHolder.dtStop == null)) {
            episodeHolder.setTimeSeek(getCurrentPosition());
        }

        // Up to API 23 the player is released here and rebuilt in onResume; on newer versions
        // onStart and onStop do this.
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        // Do nothing.
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Clearing this makes the next STATE_READY run onPlayerReady again.
        isPrepared = false;
        if (getActivity() instanceof CommonAppInterface) {
            ((CommonAppInterface) getActivity()).hideWorkingBar();
        }

        // A failed catch-up extension is retried once with the original URL and holder. Playback
        // restarts 5 s before the old end after a forward attempt (seekPosition > 0), or at 0
        // after a backward one; e.g. an original duration of 1800000 restarts at 1795000.
        if (catchUpRetryPending) {
            catchUpRetryPending = false;
            mediaUrl = catchUpOriginalUrl;

            if (FrameworkManager.getForceUseProtocolVLB()) {
                episodeHolder = StreamUtils.parseUrlVlbProtocol(mediaUrl);
            } else {
                episodeHolder = StreamUtils.parseUrlMcbProtocol(mediaUrl);
            }
            seekPosition = (seekPosition > 0) ?
                    (catchUpOriginalDuration - 5000) : 0; // 5 sec before end position.
            Log.w(TAG, "Streaming Server Not Support Extend Catchup Video!! try play at last video position");
            shouldPlayOnResume = wasPlayingBeforeCatchUp;
            playWhenReady = shouldPlayOnResume;
            releasePlayer();
            initializePlayer();
            return;
        }

        backward10MinButton.setAlpha(0.4f);
        forward10MinButton.setAlpha(0.4f);

        String errorString = null;
        // A decoder init failure gets a message for its case: querying failed, a secure decoder
        // was required, no decoder matched the MIME type, or the named decoder failed to start.
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString = getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                    } else {
                        errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                    }
                } else {
                    errorString = getString(R.string.error_instantiating_decoder, decoderInitializationException.decoderName);
                }
            } else if (cause instanceof FFmpegDecoderException) {
                Log.w(TAG, "FFmpegDecoder Initialization failed!! Try H/W MediaCodec instead");
                forceSoftwareDecoder = false;
                ffmpegDecoderFailed = true;
                shouldPlayOnResume = true;
                playWhenReady = true;
                releasePlayer();
                initializePlayer();
                return;
            }
        }
        if (errorString != null) {
            showToast(errorString);
        }
        // A behind-live-window error restarts from the default position; other errors keep the
        // last position and reveal the controls.
        trackUpdatePending = true;
        if (isBehindLiveWindowError(e)) {
            clearResumePosition();
            initializePlayer();
        } else {
            saveResumePosition();
            updateTrackSelectionViews();
            showTitleControlBars();
        }

        if (playerStateListener != null) {
            playerStateListener.onPlayerError(e);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_ENDED) {
            showTitleControlBars();
        }
        if (!playWhenReady) {
            showDebugMessage("PAUSE/STOP");
        }
        String text = "playWhenReady=" + playWhenReady + ", playbackState=";
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                text += "buffering";
                showDebugMessage("BUFFERING");
                break;
            case Player.STATE_ENDED:
                text += "ended";
                onPlaybackEnded();
                showDebugMessage("END");
                break;
            case Player.STATE_IDLE:
                text += "idle";
                break;
            case Player.STATE_READY:
                text += "ready";
                progressBar.setVisibility(View.GONE);
                // Only the first READY after a build or error runs onPlayerReady; later READY
                // states after buffering just hide the spinner and log.
                if (!isPrepared) {
                    isPrepared = true;
                    onPlayerReady();
                }
                if (getCurrentVideoDecoderType() == 1) {
                    showDebugMessage("[S/W] Video Size : " + videoWidth + " x " + videoHeight);
                } else {
                    showDebugMessage("[H/W] Video Size : " + videoWidth + " x " + videoHeight);
                }
                break;
            default:
                text += "unknown";
                break;
        }
        if (playerStateView != null) {
            playerStateView.setText(text);
        }
        if (playerStateListener != null) {
            playerStateListener.onPlayerStateChanged(playWhenReady, playbackState);
        }
        // Icons are refreshed through the controller's message queue rather than inline.
        controllerView.post(new Runnable() {
            @Override
            public void run() {
                controllerView.updatePausePlayIcon();
                controllerView.updateFullScreenIcon();
            }
        });
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // After an error, every discontinuity refreshes the resume point, so a retry starts where
        // the player now is.
        if (trackUpdatePending) {
            saveResumePosition();
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        // Do nothing.
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        // Do nothing.
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the first result is checked, matching the single storage permission the Util call
        // requests; a denial shows a message and stops.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializePlayer();
        } else {
            showToastFromResource(R.string.error_storage_permission_denied);
            stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Auto start player on Resume
        playWhenReady = shouldPlayOnResume;
        // A missing player is always rebuilt; on API 23 and lower onPause released it, so this is
        // the normal rebuild.
        if ((Util.SDK_INT <= 23) || (player == null)) {
            initializePlayer();
        }

        if (prevNextListener != null) {
            if ((prevButton != null) && (nextButton != null)) {
                prevButton.setAlpha(0.9f);
                nextButton.setAlpha(0.9f);
            }
        }

        // When autoplaying, the bars start their countdown and the spinner fades 2 s later even if
        // buffering continues; STATE_READY also hides it.
        if (shouldPlayOnResume) {
            delayHideTitleControlBars(MediaPlayerExoFragment.secHideTitleControlBars);
            fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
            fadeOutAnimation.setDuration(500);
            progressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setAnimation(fadeOutAnimation);
                    progressBar.setVisibility(View.GONE);
                }
            }, 2000);
        }

        // An empty URL outside timeshift mode gets only a toast.
        if (!useTimeShift && TextUtils.isEmpty(mediaUrl)) {
            showToastFromResource(R.string.msg_streaming_cannot_play);
        } else {
            playerView.requestFocus();
        }
    }

    /**
     * Saves seekPosition and shouldPlayOnResume as last recorded (normally by onPause) rather than
     * reading the player, together with the media parameters.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRAS_MEDIA_TITLE, mediaTitle);
        outState.putString(EXTRAS_MEDIA_URL, mediaUrl);
        outState.putString(EXTRAS_MEDIA_ID, mediaId);
        outState.putInt(EXTRAS_MEDIA_TYPE, mediaType);
        outState.putSerializable(EXTRAS_MEDIA_EPISODE_HOLDER, episodeHolder);
        outState.putBoolean(EXTRAS_MEDIA_USE_TIMESHIFT, useTimeShift);
        outState.putInt(EXTRAS_MEDIA_POSITION, seekPosition);
        outState.putBoolean(EXTRAS_MEDIA_PLAYING, shouldPlayOnResume);
        outState.putBoolean(EXTRAS_FULL_SCREEN, fullscreen);
        outState.putLong(EXTRAS_VIDEO_SIZE_LIMIT, videoSizeLimit);
        outState.putBoolean(EXTRAS_FORCE_SOFTWARE_DECODER, forceSoftwareDecoder);
    }

    @Override
    public void onSeekProcessed() {
        // Do nothing.
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Log.d(TAG, "onShuffleModeEnabledChanged [" + shuffleModeEnabled + "]");
        player.setShuffleModeEnabled(shuffleModeEnabled);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above API 23 the player is built here and released in onStop.
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }

        if (showVideoTitle) {
            resizeTitleWidth(getResources().getConfiguration());
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.INVISIBLE);
        }
        // Standalone mode forces fullscreen with force=true, so the landscape lock applies even
        // when auto-rotation is off.
        if (standalonePlayer) {
            backIcon.setVisibility(View.VISIBLE);
            backIcon.setOnClickListener(this);

            if (!isFullScreen()) {
                setFullscreen(true, true);
            }
        } else {
            backIcon.setVisibility(View.GONE);
        }

        // Each icon appears only if its listener was set before this onStart; a listener set later
        // shows its icon at the next onStart.
        if (epgListener == null) {
            epgIcon.setVisibility(View.GONE);
        } else {
            epgIcon.setVisibility(View.VISIBLE);
            epgIcon.setOnClickListener(this);
        }

        if (commentListener == null) {
            commentIcon.setVisibility(View.GONE);
        } else {
            commentIcon.setVisibility(View.VISIBLE);
            commentIcon.setOnClickListener(this);
        }

        if (remoteListener == null) {
            remoteIcon.setVisibility(View.GONE);
        } else {
            remoteIcon.setVisibility(View.VISIBLE);
            remoteIcon.setOnClickListener(this);
        }

        if (shareListener == null) {
            shareIcon.setVisibility(View.GONE);
        } else {
            shareIcon.setVisibility(View.VISIBLE);
            shareIcon.setOnClickListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest,
                                  int reason) {
        // Copies the last window's details into playbackWindow; an empty timeline leaves the
        // previous values.
        if (!timeline.isEmpty()) {
            timeline.getWindow(timeline.getWindowCount() - 1, playbackWindow);
        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Compared by reference, so only a new TrackGroupArray instance triggers the
        // unsupported-track toasts.
        if (trackGroups != lastTrackGroups) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                    showToastFromResource(R.string.error_unsupported_video);
                }

                if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                    showToastFromResource(R.string.error_unsupported_audio);
                }
            }
            lastTrackGroups = trackGroups;
        }
    }

    @Override
    public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs) {
        // Do nothing.
    }

    @Override
    public void preparePlayback() {
        initializePlayer();
    }

    @Override
    public void onVisibilityChange(int visibility) {
        // Do nothing.
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        if ((width == 544) && (height == 576) && (pixelWidthHeightRatio <= 1.0f)){
            // treat 544x576 frames without a pixel ratio as 4:3
            pixelWidthHeightRatio = 1.3333334f;
        }

        // Stores the display width: 544 × 576 with the forced ratio becomes 725 × 576 (544 ×
        // 1.3333334 = 725.33, truncated). The debug message below shows the raw size.
        videoWidth = (int) ((float) width * pixelWidthHeightRatio);
        videoHeight = height;

        if (player != null) {
            if (getCurrentVideoDecoderType() == 1) {
                showDebugMessage("[S/W] Video Size : " + width + " x " + height);
            } else {
                showDebugMessage("[H/W] Video Size : " + width + " x " + height);
            }
        }

        // Redoes the zoom/fit choice for the new frame before notifying the listener, which
        // receives the possibly adjusted ratio.
        checkSetVideoFrameAspectRatio();
        if (playerStateListener != null) {
            playerStateListener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return FrameworkManager.buildOkHttpDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    // Public methods
    public boolean adjustVolume(int keyCode) {
        if (volumeSeekBar == null) {
            return false;
        }

        // Only volume keys are handled; any other key returns false so the caller can process it.
        int direction = 0;
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == 25)) {
            direction = AudioManager.ADJUST_LOWER;
        } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == 24)) {
            direction = AudioManager.ADJUST_RAISE;
        } else {
            return false;
        }

        // Steps STREAM_MUSIC by one unit with no flags and mirrors the new level on the vertical
        // bar.
        if (getActivity() != null) {
            AudioManager audioManager = (AudioManager) getActivity().getBaseContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        direction, 0);
                volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
        }
        if (mediaControllerEnabled) {
            controllerView.show();
        }
        // Reports whether the in-player volume bar is showing, not whether the volume changed.
        return volumeBarLayout.isShown();
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    /**
     * Returns 0 without a player or below API 18.
     */
    @Override
    public int getAudioSessionId() {
        if ((player != null) && (Build.VERSION.SDK_INT >= 18)) {
            return player.getAudioSessionId();
        }
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        if (player == null) {
            return 0;
        }
        return player.getBufferedPercentage();
    }

    @Override
    public int getCurrentPosition() {
        // In any timeshift mode the position comes from the window length minus timeShiftOffset
        // rather than from the player; e.g. a 3600000 window with offset 0 reports 3600000 (live).
        if (useTimeShift || isUseTimeShiftOfVLB() || isUseTimeShiftOfDOPA()) {
            return getDuration() - timeShiftOffset;
        }

        if (player == null) {
            return 0;
        }

        return (int) player.getCurrentPosition();
    }

    @Override
    public EpisodeHolder getEpisodeHolder() {
        return episodeHolder;
    }

    public final SurfaceView getPlayerSurfaceView() {
        return playerSurfaceView;
    }

    public final TextureView getPlayerTextureView() {
        return playerTextureView;
    }

    public int getRendererType(int rendererIndex) {
        return player.getRendererType(rendererIndex);
    }

    public TCTrackSelectionHelper getTrackSelectionHelper() {
        return trackSelectionHelper;
    }

    public TCTrackSelector getTrackSelector() {
        return trackSelector;
    }

    public final Bitmap getVideoBitmap() {
        // Returns null until the texture's surface is available.
        boolean available = playerTextureView.isAvailable();
        return available ? playerTextureView.getBitmap() : null;
    }

    public int getVideoRotation() {
        // Reads the rotation back from the frame view; 0 before the views exist.
        return aspectRatioLayout != null ? (int) aspectRatioLayout.getRotation() : 0;
    }

    public float getVideoScale() {
        return playerTextureView.getScaleX();
    }

    private void initializePlayer() {
        Intent intent = activity.getIntent();
        // A player is created only when none exists. An existing player just gets a new source
        // prepared below, so decoder or size-limit changes need releasePlayer first.
        boolean isNewPlayerInstance = (player == null);
        if (isNewPlayerInstance) {
            // Preferences are applied first. mediaType 1 with an automatic decoder and no
            // preferred limit then lets the capability list set the limit and possibly force
            // software decoding.
            setExoPlayerPreference();

            if ((mediaType == 1) && (FrameworkManager.getPrefDecoderType() == 0) && (FrameworkManager.getPrefVideoSizeLimit() == 9)) {
                // using video size limit as first priority
                videoSizeLimit = StreamUtils.getVideoSizeLimit(FrameworkManager.getXmlCapabilityList());

                forceSoftwareDecoder = forceSoftwareDecoder || (StreamUtils.getSuitableDecoderType() == 1);
            }
            // After an FFmpeg failure, software decoding stays off whatever the preferences or
            // capabilities say.
            if (ffmpegDecoderFailed) {
                forceSoftwareDecoder = false;
            }

            // Software decoding caps the limit at 540. A limit of 0 (unlimited) stays unlimited
            // because the check needs a value above 540.
            if (forceSoftwareDecoder && (videoSizeLimit > 540)) {
                videoSizeLimit = 540;
            }

            // The track selection objects are recreated with each player, so they use the current
            // decoder and size limit.
            adaptiveTrackSelectionFactory = new TCAdaptiveTrackSelection.Factory(bandwidthMeter, forceSoftwareDecoder, videoSizeLimit);
            trackSelector = new TCTrackSelector((TCAdaptiveTrackSelection.Factory) adaptiveTrackSelectionFactory);
            trackSelectionHelper = new TCTrackSelectionHelper(trackSelector, adaptiveTrackSelectionFactory);
            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;
            lastTrackGroups = null;

            eventLogger = new EventLogger(trackSelector);
            // DRM is set up only when the Intent names a scheme. Failing to build the session
            // manager shows a message and returns before any player is created.
            if (intent.hasExtra(DRM_SCHEME_EXTRA) || intent.hasExtra("drm_scheme_uuid")) {
                String drmLicenseUrl = intent.getStringExtra(DRM_LICENSE_URL);
                String[] keyRequestPropertiesArray = intent.getStringArrayExtra(DRM_KEY_REQUEST_PROPERTIES);
                boolean multiSession = intent.getBooleanExtra(DRM_MULTI_SESSION, false);
                int errorStringId = R.string.error_drm_unknown;
                if (Util.SDK_INT < 18) {
                    errorStringId = R.string.error_drm_not_supported;
                } else {
                    try {
                        // The named-scheme key wins when both keys are present.
                        String drmSchemeExtra = intent.hasExtra(DRM_SCHEME_EXTRA) ? DRM_SCHEME_EXTRA : "drm_scheme_uuid";
                        UUID drmSchemeUuid = getDrmUuid(intent.getStringExtra(drmSchemeExtra));
                        if (drmSchemeUuid == null) {
                            errorStringId = R.string.error_drm_unsupported_scheme;
                        } else {
                            drmSessionManager = createDrmSessionManager(drmSchemeUuid, drmLicenseUrl, keyRequestPropertiesArray, multiSession);
                        }
                    } catch (UnsupportedDrmException e) {
                        errorStringId = e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                                ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown;
                    }
                }
                if (drmSessionManager == null) {
                    showToastFromResource(errorStringId);
                    return;
                }
            }

            // 2 = software decoder, 1 = hardware decoder
            int decoderType = forceSoftwareDecoder ? 2 : 1;
            TCRenderersFactory renderersFactory = new TCRenderersFactory(activity, drmSessionManager, decoderType);
            trackSelectionHelper.clearRendererIds();
            player = TCExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector);

            // With a VM memory class under 96, the allocator target is set from the bytes
            // currently allocated, 6553600 less when above 13107200; e.g. 16777216 becomes
            // 10223616. Any exception, such as a failed cast, is ignored.
            if ((getActivity() != null) && (DeviceUtils.getVmMemorySizeClass(getActivity()) < 96)) {
                try {
                    DefaultAllocator allocator = (DefaultAllocator) player.getLoadControl().getAllocator();
                    if (allocator != null) {
                        int targetBufferSize = allocator.getTotalBytesAllocated();
                        if (targetBufferSize > (13107200/*12.5mb*/)) {
                            targetBufferSize  = targetBufferSize - (6553600/*6.25mb*/) ;
                        }
                        allocator.setTargetBufferSize(targetBufferSize);
                    }
                } catch (Exception e) {
                }
            }

            // The fragment and the event logger both listen; the view gets this fragment as
            // PlaybackPreparer, so its retry calls initializePlayer.
            player.addListener(this);
            player.addVideoListener(this);
            player.addListener(eventLogger);
            player.addMetadataOutput(eventLogger);
            player.addAudioDebugListener(eventLogger);
            player.addVideoDebugListener(eventLogger);
            player.setPlayWhenReady(playWhenReady);
            playerView.setPlayer(player);
            playerView.setPlaybackPreparer(this);
            debugHelper = new DebugTextViewHelper(player, debugTextView);
            debugHelper.start();
            controllerView.setMediaPlayer(this);
            controllerView.setEnabled(true);
        }

        // A one-element list: extensionList holds null, so buildMediaSource classifies the URL
        // alone.
        Uri[] uyList = new Uri[]{Uri.parse(mediaUrl)};
        String[] extensionList = new String[]{null};

        // When reading the URI needs storage permission, this requests it and returns;
        // onRequestPermissionsResult calls initializePlayer again on grant.
        if (Util.maybeRequestReadExternalStoragePermission(activity, uyList)) {
            // The player will be reinitialized if the permission is granted.
            return;
        }

        MediaSource[] mediaSources = new MediaSource[uyList.length];
        for (int i = 0; i < mediaSources.length; i++) {
            mediaSources[i] = buildMediaSource(uyList[i], extensionList[i], mainHandler, eventLogger);
        }

        MediaSource mediaSource = mediaSources[0];
        // An ad tag wraps the source in AdsMediaSource, a changed tag releases the old loader
        // first, and no tag releases any loader. If the IMA class is absent, the plain source
        // plays and a message is shown.
        String adTagUriString = intent.getStringExtra(AD_TAG_URI_EXTRA);
        if (adTagUriString != null) {
            Uri adTagUri = Uri.parse(adTagUriString);
            if (!adTagUri.equals(this.adTagUri)) {
                releaseAdsLoader();
                this.adTagUri = adTagUri;
            }
            MediaSource adsMediaSource = wrapWithAdsSource(mediaSource, Uri.parse(adTagUriString));
            if (adsMediaSource != null) {
                mediaSource = adsMediaSource;
            } else {
                showToastFromResource(R.string.error_ima_not_loaded);
            }
        } else {
            releaseAdsLoader();
        }

        // A stored resume point is restored before prepare with resetPosition false; otherwise
        // prepare resets to the default position. onPlayerReady may seek again from seekPosition.
        boolean haveResumePosition = resumeWindowIndex != C.INDEX_UNSET;
        if (haveResumePosition) {
            player.seekTo(resumeWindowIndex, resumePosition);
        }
        player.prepare(mediaSource, !haveResumePosition, false);
        trackUpdatePending = false;
        updateTrackSelectionViews();
        // The screen stays on while autoplay is requested.
        DeviceUtils.setKeepScreenOn(activity, playWhenReady);
    }

    public boolean isMediaControllerEnabled() {
        return mediaControllerEnabled;
    }

    public boolean isOverlayControlEnabled() {
        return overlayControlEnabled;
    }

    /**
     * Reports play intent, so it is also true while buffering.
     */
    @Override
    public boolean isPlaying() {
        if (player == null) {
            return false;
        }
        return player.getPlayWhenReady();
    }

    /**
     * Callers pass 0 as trackType for the first (off/auto) button and j + 2 for real tracks.
     * applyTrackSelection therefore reads tag 0 as "clear the override" and any other value as a
     * concrete track.
     */
    private RadioButton createTrackRadioButton(int trackType, String buttonText) {
        RadioButton rdo = (RadioButton) activity.getLayoutInflater().inflate(R.layout.view_exo_config_radio_button, null);
        rdo.setButtonDrawable(R.drawable.radio_button_drawable_config_menu);
        rdo.setTag(R.string.key_track_type, trackType);
        rdo.setText(buttonText);
        return rdo;
    }

    private boolean applyTrackSelection(final int trackType, final RadioButton rdo) {
        if (player == null) {
            return false;
        }

        if (trackType == C.TRACK_TYPE_AUDIO) {
            audioTrackLabel = rdo.getText().toString();
        } else if (trackType == C.TRACK_TYPE_VIDEO) {
            videoTrackLabel = rdo.getText().toString();
        } else if (trackType == C.TRACK_TYPE_TEXT) {
            subtitleTrackLabel = rdo.getText().toString();
        }

        int rendererId = trackSelectionHelper.getTrackRendererId(trackType);
        if (rendererId < 0) {
            return false;
        }

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return false;
        }

        TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(rendererId);
        // Tag 0 clears the override: audio and subtitles also disable their renderer (that is
        // "off"), while video falls back to automatic selection. Any other tag re-enables the
        // renderer and pins the (group, track) pair stored on the button.
        if ((Integer) rdo.getTag(R.string.key_track_type) == 0) {
            trackSelector.clearSelectionOverrides(rendererId);
            if ((trackType == C.TRACK_TYPE_AUDIO) || (trackType == C.TRACK_TYPE_TEXT)) {
                // off specific player track type.
                trackSelector.setRendererDisabled(rendererId, true);
            }
        } else {
            trackSelector.setRendererDisabled(rendererId, false);
            Pair<Integer, Integer> trackIndexPair = (Pair<Integer, Integer>) rdo.getTag(R.string.key_track_index_pair);
            int groupIndex = trackIndexPair.first;
            int trackIndex = trackIndexPair.second;
            MappingTrackSelector.SelectionOverride selectionOverride = new MappingTrackSelector.SelectionOverride(TCTrackSelectionHelper.FIXED_TRACK_FACTORY, groupIndex, trackIndex);
            trackSelector.setSelectionOverride(rendererId, trackGroupArray, selectionOverride);
        }
        updateTrackButtonLabels();

        // Closing happens 300 ms later through toggleConfigControl, which from a submenu first
        // slides back to the main page and hides after a further 500 ms.
        if (hideConfigMenuAfterSelection) {
            // hide config panel delay 0.3 sec.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleConfigControl();
                }
            }, 300);
        }
        return true;
    }

    private void populateTrackList(final int trackType, LinearLayout trackListView, final View.OnClickListener listener) {
        if ((getActivity() == null) || (player == null) || (trackListView == null)) {
            return;
        }

        // Renderer ids come from updateTrackSelectionViews; a negative id means no renderer with
        // tracks of this type.
        int rendererId = trackSelectionHelper.getTrackRendererId(trackType);
        int trackCount = trackSelectionHelper.getTrackCount(trackType);

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if ((rendererId < 0) || (mappedTrackInfo == null)) {
            return;
        }

        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererId);
        // A group counts as adaptive only when the factory exists, the renderer supports
        // adaptation and the group holds more than one track.
        boolean[] trackGroupsAdaptive = new boolean[trackGroups.length];
        for (int i = 0; i < trackGroups.length; i++) {
            trackGroupsAdaptive[i] = adaptiveTrackSelectionFactory != null
                    && mappedTrackInfo.getAdaptiveSupport(rendererId, i, true) != RendererCapabilities.ADAPTIVE_NOT_SUPPORTED
                    && trackGroups.get(i).length > 1;
        }

        // The list is rebuilt from scratch on each call.
        trackListView.removeAllViews();
        RadioGroup rdoGroup = new RadioGroup(getActivity());
        trackListView.addView(rdoGroup);

        RadioButton rdo = null;
        // The first button (tag 0) reads "off" for video with no tracks, "auto" for several, or
        // the current format's name for exactly one; audio and subtitles start with "off".
        if (trackType == C.TRACK_TYPE_VIDEO) {
            // add adaptive button or zero track
            if (trackCount < 1) {
                rdo = createTrackRadioButton(0, activity.getString(R.string.off));
            } else if (trackCount > 1) {
                rdo = createTrackRadioButton(0, activity.getString(R.string.auto));
            } else {
                // single track: label it with the current video format
                String trackName = TCTrackSelectionHelper.buildTrackName(player.getVideoFormat(), 0);
                rdo = createTrackRadioButton(0, trackName);
            }
        } else if ((trackType == C.TRACK_TYPE_AUDIO) || (trackType == C.TRACK_TYPE_TEXT)) {
            rdo = createTrackRadioButton(0, activity.getString(R.string.off));
        }

        if (rdo != null) {
            rdo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyTrackSelection(trackType, (RadioButton) v);
                }
            });
            rdoGroup.addView(rdo);
        }

        int trackIndex = 0;
        for (int i = 0; i < trackGroups.length; i++) {
            // A single video track gets no per-track buttons, only the labelled first button.
            if ((trackType == C.TRACK_TYPE_VIDEO) && (trackCount == 1)) {
                break;
            }

            boolean isAdaptive = trackGroupsAdaptive[i];
            TrackGroup trackGroup = trackGroups.get(i);
            for (int j = 0; j < trackGroup.length; j++) {
                Format trackFormat = trackGroup.getFormat(j);
                // Empty subtitle tracks are skipped without advancing trackIndex, so the displayed
                // numbering stays consecutive.
                if (trackSelectionHelper.isEmptySubtitleTrack(trackType, trackFormat)) {
                    continue;
                }

                trackFormat = trackGroup.getFormat(j);
                // Track buttons get a non-zero tag; the (i, j) pair set below identifies the
                // track.
                rdo = createTrackRadioButton(j + 2, TCTrackSelectionHelper.buildTrackName(trackFormat, trackIndex));

                // Formats the renderer neither handles nor exceeds are dimmed and disabled;
                // formats marked as exceeding capabilities stay selectable.
                int supportMask = mappedTrackInfo.getTrackFormatSupport(rendererId, i, j);
                if ((supportMask != RendererCapabilities.FORMAT_HANDLED)
                        && (supportMask != RendererCapabilities.FORMAT_EXCEEDS_CAPABILITIES)) {
                    rdo.setFocusable(false);
                    rdo.setEnabled(false);
                    rdo.setAlpha(0.7f);
                } else {
                    rdo.setFocusable(true);
                    rdo.setTag(R.string.key_track_index_pair, Pair.create(i, j));
                }
                // The optional listener replaces the default handler for track buttons only; the
                // first button always applies directly.
                rdo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(v);
                        } else {
                            applyTrackSelection(trackType, (RadioButton) v);
                        }
                    }
                });
                rdoGroup.addView(rdo);
                trackIndex++;
            }
        }

        // Checks child selectedIndex + 1, skipping the leading button; e.g. audio with index 1
        // selected checks child 2. Video does this only under a manual override, otherwise child 0
        // ("auto") is checked. A null selection checks child 0.
        TrackSelection selection = player.getCurrentTrackSelections().get(rendererId);
        String trackButtonLabel;
        if (trackType == C.TRACK_TYPE_VIDEO) {
            boolean hasVideoOverride = (trackSelector.getSelectionOverride(rendererId, trackGroups) != null) ? true : false;
            RadioButton rdoButton = (RadioButton) rdoGroup.getChildAt((trackCount > 1 && hasVideoOverride && selection != null) ? (selection.getSelectedIndex() + 1) : 0);
            rdoButton.setChecked(true);
            trackButtonLabel = rdoButton.getText().toString();
        } else {
            RadioButton rdoButton = (RadioButton) rdoGroup.getChildAt(trackCount > 0 && selection != null ? (selection.getSelectedIndex() + 1) : 0);
            rdoButton.setChecked(true);
            trackButtonLabel = rdoButton.getText().toString();
        }

        // sync with Track Layout Selected Input value.
        if (trackType == C.TRACK_TYPE_AUDIO) {
            audioTrackLabel = trackButtonLabel;
        } else if (trackType == C.TRACK_TYPE_VIDEO) {
            videoTrackLabel = trackButtonLabel;
        } else if (trackType == C.TRACK_TYPE_TEXT) {
            subtitleTrackLabel = trackButtonLabel;
        }
    }

    public void setDecoderType(int decoderType) {
        // Values outside 0–2 are ignored; 2 forces software decoding, and 0 and 1 both clear the
        // force flag.
        if ((decoderType == 0) || (decoderType == 1)
                || (decoderType == 2)) {
            this.decoderType = decoderType;
            this.forceSoftwareDecoder = (decoderType == 2);
        }
    }

    public void setExoPlayerPreference() {
        setShowDebugPanel(FrameworkManager.getPrefShowDebugPanel());
        setVideoAspectRatioMode(FrameworkManager.getPrefVideoAspectRatio());
        setDecoderType(FrameworkManager.getPrefDecoderType());

        // The size-limit preference applies only off Wi-Fi; on Wi-Fi the current limit is kept.
        boolean wifiConnection = DeviceUtils.getCurrentNetworkType(activity).equals("wifi");
        if (!wifiConnection) {
            setVideoSizeLimit(FrameworkManager.getPrefVideoSizeLimit());
        }
    }

    public void setEnableAutoRotateFullscreen(boolean autoToFull, boolean autoFromFull) {
        autoRotateToFullscreen = autoToFull;
        autoRotateFromFullscreen = autoFromFull;
    }

    /**
     * Disabling hides the controller and volume bar at once; enabling shows nothing until the next
     * show call.
     */
    public void setEnableMediaController(boolean enable) {
        mediaControllerEnabled = enable;
        if (!enable && (controllerView != null)) {
            controllerView.hide();
            hideVolumeControl();
        }
    }

    public void setEnableMediaControls(boolean enable) {
        mediaControllerEnabled = enable;
        overlayControlEnabled = enable;
        if (!enable && (controllerView != null)) {
            controllerView.hide();
            hideVolumeControl();
        }
        if (!overlayControlEnabled) {
            hideOverlayControlBar();
        }
    }

    public void setEnableOverlayControl(boolean enable) {
        overlayControlEnabled = enable;
        if (!enable) {
            hideOverlayControlBar();
        }
    }

    public void setCommentIcon(int resId) {
        commentIcon.setImageResource(resId);
    }

    public void setCommentListener(final PlayerControlListener.CommentListener listener) {
        if (listener == null) {
            return;
        }
        commentListener = new PlayerControlListener.CommentListener() {
            @Override
            public void onCommentClicked() {
                listener.onCommentClicked();
            }
        };
    }

    public void setEpgListener(final PlayerControlListener.EpgListener listener) {
        if (listener == null) {
            return;
        }
        epgListener = new PlayerControlListener.EpgListener() {
            @Override
            public void onGotoEpg() {
                listener.onGotoEpg();
            }
        };
    }

    @Override
    public void toggleConfigControl() {
        if (configPanel == null) {
            return;
        }

        // hide sound
        hideVolumeControl();

        // Without a player there are no tracks to list, so the panel is forced closed and a
        // loading message appears.
        if (player == null) {
            configPanel.setVisibility(View.GONE);
            showToastFromResource(R.string.msg_loading);
            return;
        }

        final AQuery aq = new AQuery(configPanel);
        // Closing from a submenu slides back to the main page first and hides the panel 500 ms
        // later, so the next open starts on the main menu.
        if (configPanel.isShown()) {
            if (configViewFlipper.getDisplayedChild() == 0) {
                aq.id(configPanel).animate(fadeOutAnimation).gone();

            } else {
                // go back to main menu
                configViewFlipper.setInAnimation(getActivity(), R.anim.in_left);
                configViewFlipper.setOutAnimation(getActivity(), R.anim.out_right);
                configViewFlipper.setDisplayedChild(0);

                configPanel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        aq.id(configPanel).animate(fadeOutAnimation).gone();
                    }
                }, 500);
            }
        } else {
            aq.id(configPanel).animate(fadeInAnimation).visible();
        }
    }

    @Override
    public void toggleFullScreen() {
        if (useAdsVideoMode) {
            return;
        }
        // force=true applies the orientation handling and listener callbacks even when the
        // auto-rotate flags are off.
        setFullscreen(!isFullScreen(), true);
    }

    @Override
    public void toggleVolumeControl() {
        if (volumeBarLayout == null) {
            return;
        }

        if (volumeBarLayout.isShown()) {
            hideVolumeControl();
        } else {
            showVolumeControl();
        }

        // Opening or closing the volume bar also closes an open config panel.
        if ((configPanel != null) && configPanel.isShown()) {
            configPanel.setVisibility(View.GONE);
        }
    }

    private void applyResizeMode(boolean disableZoomFrame) {
        if (getActivity() == null) {
            return;
        }

        float videoFrameAspectRatio = DeviceUtils.getAspectRatio(videoWidth, videoHeight);
        float screenAspectRatio = DeviceUtils.getScreenAspectRatio(getActivity());
        float diffAspectRatio = Math.abs(videoFrameAspectRatio - screenAspectRatio);

        if (disableZoomFrame) {
            Log.d(TAG, "Stretch Mode");
            // For stretch: with zoom-full-view on, in fullscreen, a wide video (ratio above 1.5)
            // differing by more than 0.05 from the screen is cropped by ZOOM. Otherwise FILL
            // distorts to fit, and in fullscreen a narrower video also gets a 16:9 frame ratio.
            if (fullscreen && FrameworkManager.isUseZoomFullView() && (diffAspectRatio > 0.05f) && (videoFrameAspectRatio > 1.5f)) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            } else {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                if (fullscreen && videoFrameAspectRatio < 1.5f) {
                    aspectRatioLayout.setAspectRatio(16f / 9f);
                }
            }
        } else {
            // FIT keeps the whole frame visible at its own ratio.
            Log.d(TAG, "Keep Aspect Ratio Mode");
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }
    }

    public void setFullscreen(boolean enabled) {
        setFullscreen(enabled, false);
    }

    public void setFullscreen(boolean enabled, boolean force) {
        if (useAdsVideoMode) {
            return;
        }

        // The flag changes even when the orientation handling below is skipped.
        fullscreen = enabled;
        // Entering locks landscape unless the video is portrait, then notifies. Leaving re-locks
        // orientation on phones only; tablets and standalone players skip it.
        if (enabled && (autoRotateToFullscreen || force)) {
            if (!usePortraitVideo) {
                DeviceUtils.lockDeviceOrientationLandscape(activity);
            }
            if (fullscreenListener != null) {
                fullscreenListener.onGoToFullscreen();
            }
        } else if (!enabled && (autoRotateFromFullscreen || force)) {
            boolean isTablet = isStandalonePlayer() || DeviceUtils.isTablet(activity);
            if (!isTablet) {
                DeviceUtils.lockDeviceOrientation(activity);
            }
            if (fullscreenListener != null) {
                fullscreenListener.onReturnFromFullscreen();
            }
        }

        if (controllerView != null) {
            controllerView.updateFullScreenIcon();
        }

        if (getActivity() != null) {
            resizeTitleWidth(getActivity().getResources().getConfiguration());
        }

        // Deferred 100 ms so the check reads the layout after the listener's resize.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkSetVideoFrameAspectRatio();
            }
        }, 100);

        // A missing listener only logs; the orientation handling has already run.
        if (!useAdsVideoMode && (fullscreenListener == null)) {
            Log.w(TAG, "PlayerControlListener.FullscreenListener not implemented");
        }
    }

    public void setFullscreenListener(final PlayerControlListener.FullscreenListener listener) {
        if (listener == null) {
            return;
        }
        // Besides calling the caller's handler, the wrapper resizes playerScreenLayout:
        // match-parent on entering, and the params saved in onActivityCreated on leaving.
        fullscreenListener = new PlayerControlListener.FullscreenListener() {
            @Override
            public void onGoToFullscreen() {
                if (useAdsVideoMode) {
                    return;
                }
                listener.onGoToFullscreen();
                if (playerScreenLayout != null) {
                    playerScreenLayout.setLayoutParams(DeviceUtils.getLayoutParamsBasedOnParent(playerScreenLayout,
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }

            @Override
            public void onReturnFromFullscreen() {
                if (useAdsVideoMode) {
                    return;
                }
                listener.onReturnFromFullscreen();
                if (playerScreenLayout != null) {
                    playerScreenLayout.setLayoutParams(defaultLayoutParams);
                }
            }
        };
    }

    public void setHideConfigMenuAfterSelected(boolean hide) {
        hideConfigMenuAfterSelection = hide;
    }

    public void setMediaControllerVisibility(int visibility) {
        if (controllerView != null) {
            controllerView.setRootVisibility(visibility);
        }
    }

    public void setMediaTimeShiftURL(int timeshiftOffset) {
        // The holder is mutated in place: first to action "live" with no start time for the live
        // URL, then below to "timeshift". The timestamp parameter makes each URL distinct.
        episodeHolder.action = "live";
        episodeHolder.dtStart = null;
        final String mediaLiveUrl = StreamUtils.formatUrlMcbProtocol(episodeHolder) + "&timestamp="
                + new Date().getTime();

        // Example: 600005 ms becomes 600000 (600005 % 6 = 5).
        timeshiftOffset -= (timeshiftOffset % 6); // round down to a multiple of 6
        shouldPlayOnResume = isPlaying(); // if false, it should not auto resume after timeshift

        if (timeshiftOffset == 0) {
            // zero offset: go back to the live stream
            timeShiftOffset = 0;
            // The player is released first, so setMediaURL finds no player and rebuilds with the
            // new URL; setMediaURL alone does not touch a running player.
            releasePlayer();
            if (!setMediaURL(mediaLiveUrl)) {
                Log.v(TAG, "Failed when try to set new url for live");
            }
            return;
        }

        // Start time is now minus the offset; e.g. an offset of 600000 at 12:30:00 gives 12:20:00.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MILLISECOND, -timeshiftOffset);

        episodeHolder.action = "timeshift";
        episodeHolder.dtStart = cal.getTime();
        // Adds the installation id and a timestamp; the same string is reused as the stream URL if
        // the response is an M3U8 playlist.
        String url = StreamUtils.formatUrlMcbProtocol(episodeHolder) + "&uid="
                + BaseUtils.getAppInstallationId(getActivity()) + "&timestamp=" + new Date().getTime();

        final int seekToPosition = timeshiftOffset;
        Request request = new Request.Builder().url(url).build();
        // Runs asynchronously on OkHttp threads. A first network failure retries the same request
        // once, and only a second failure shows the connection toast. Both responses go to
        // handleTimeShiftResponse.
        FrameworkManager.getOkHttpClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Request request0 = call.request();
                FrameworkManager.getOkHttpClient().newCall(request0).enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.v(TAG, "Connection Failed - Unable connect to server, while request TimeShift streaming");
                        showToastFromResource(R.string.title_connection_failed);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        handleTimeShiftResponse(response, call.request().url().toString(), seekToPosition);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleTimeShiftResponse(response, call.request().url().toString(), seekToPosition);
            }
        });
    }

    /**
     * Stores the URL, and builds and prepares a player with it only when none exists.
     */
    public boolean setMediaURL(String mediaUrl) {
        this.mediaUrl = mediaUrl;
        if (player == null) {
            playWhenReady = shouldPlayOnResume;
            initializePlayer();
        }
        return true;
    }

    /**
     * Resets every mode and display flag; like the other mode setters it belongs before
     * onActivityCreated, where the views read these flags.
     */
    public void setModeDefaultPlayerMode() {
        useLiveOnly = false;
        useTimeShift = false;
        standalonePlayer = false;
        usePortraitVideo = false;

        useAdsVideoMode = false;
        useBasicMode = false;
        useChromelessMode = false;
        useMinimalMode = false;

        showPrevNextButtons = false;
        showSeekButtons = true;
        showVideoTitle = true;
    }

    /**
     * With views present, the back icon and fullscreen apply now; otherwise onStart applies them.
     */
    public void setModeStandalonePlayer() {
        standalonePlayer = true;
        if (backIcon != null) {
            backIcon.setVisibility(View.VISIBLE);
            backIcon.setOnClickListener(this);

            if (!isFullScreen()) {
                setFullscreen(true);
            }
        }
    }

    public void setPlayerPrevNextListener(final PlayerControlListener.PlayerPrevNextListener listener) {
        if (listener == null) {
            return;
        }

        // Unlike the other setters, this stores the listener directly and reveals the buttons at
        // once if the views exist.
        showPrevNextButtons = true;
        prevNextListener = listener;
        if (prevButton != null) {
            prevButton.setVisibility(View.VISIBLE);
            prevButton.setOnClickListener(this);
        }
        if (nextButton != null) {
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setOnClickListener(this);
        }
    }

    public void setPlayerStateListener(final PlayerControlListener.PlayerStateListener listener) {
        if (listener == null) {
            return;
        }
        playerStateListener = new PlayerControlListener.PlayerStateListener() {
            @Override
            public void onPlayerError(Exception e) {
                listener.onPlayerError(e);
            }

            @Override
            public void onPlayerPause() {
                listener.onPlayerPause();
            }

            @Override
            public void onPlayerPlay() {
                listener.onPlayerPlay();
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                           float pixelWidthHeightRatio) {
                listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
            }
        };
    }

    public void setRemoteIcon(int resId) {
        remoteIcon.setImageResource(resId);
    }

    public void setRemoteListener(final PlayerControlListener.RemoteListener listener) {
        if (listener == null) {
            return;
        }
        remoteListener = new PlayerControlListener.RemoteListener() {
            @Override
            public void onRemoteClicked() {
                listener.onRemoteClicked();
            }
        };
    }

    public void setShareListener(final PlayerControlListener.ShareListener listener) {
        if (listener == null) {
            return;
        }
        shareListener = new PlayerControlListener.ShareListener() {
            @Override
            public void onShare() {
                listener.onShare();
            }
        };
    }

    public void setShowDebugPanel(boolean show) {
        showDebugPanel = show;
        if (debugPanel != null) {
            debugPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setShowVideoTitle(boolean show) {
        showVideoTitle = show;
    }

    public void setTitleFont(Typeface typeface) {
        setTitleFont(typeface, 0);
    }

    public void setTitleFont(Typeface typeface, int sizeSp) {
        titleTypeface = typeface;
        titleTextSize = sizeSp;
    }

    public void setUIControlListener(final PlayerControlListener.UIControlListener listener) {
        if (listener == null) {
            return;
        }
        uiControlListener = listener;
    }

    public void setUseAdsVideoMode() {
        // Ads mode also stops fullscreen changes (setFullscreen and toggleFullScreen return early)
        // and the landscape auto-start.
        useAdsVideoMode = true;
        useBasicMode = false;
        useChromelessMode = false;
        useMinimalMode = false;
        useTimeShift = false;

        showPrevNextButtons = false;
        showSeekButtons = false;
        showVideoTitle = false;
    }

    public void setUseBasicMode() {
        useAdsVideoMode = false;
        useBasicMode = true;
        useChromelessMode = false;
        useMinimalMode = false;
        useTimeShift = false;

        showPrevNextButtons = false;
        showSeekButtons = false;
        showVideoTitle = true;
    }

    public void setUseChromelessMode() {
        useAdsVideoMode = false;
        useBasicMode = false;
        useChromelessMode = true;
        useMinimalMode = false;
        useTimeShift = false;

        showPrevNextButtons = false;
        showSeekButtons = false;
        showVideoTitle = false;
    }

    public void setUseLiveOnly() {
        // Leaves the presentation mode untouched; only timeshift and the seek and prev/next
        // buttons change.
        useLiveOnly = true;
        useTimeShift = false;

        showPrevNextButtons = false;
        showSeekButtons = false;
    }

    public void setUseMinimalMode() {
        useAdsVideoMode = false;
        useBasicMode = false;
        useChromelessMode = false;
        useMinimalMode = true;
        useTimeShift = false;

        showPrevNextButtons = false;
        showSeekButtons = false;
        showVideoTitle = false;
    }

    public void setUsePortraitVideo() {
        usePortraitVideo = true;
    }

    public void setUseTimeShift() {
        useLiveOnly = false;
        // Leaves showSeekButtons as it is, so the 10-minute buttons stay available within the
        // timeshift window.
        useTimeShift = true;

        showPrevNextButtons = false;
    }

    public void setVideoAspectRatioMode(int videoViewMode) {
        // Only 3 (keep aspect) and 4 (stretch) are accepted; for portrait video this method always
        // passes false, so it never stretches.
        if ((videoViewMode != 3) && (videoViewMode != 4)) {
            return;
        }

        aspectRatioMode = videoViewMode;

        applyResizeMode(!usePortraitVideo && (aspectRatioMode == 4));
    }

    public void setVideoRotation(int degree) {
        // Stored even before views exist and applied in onActivityCreated; e.g. 450 becomes 90,
        // and -90 stays -90 because Java's % keeps the sign.
        videoRotation = (degree % 360);
        if (playerTextureView != null) {
            aspectRatioLayout.setRotation(videoRotation);
        }
    }

    public void setVideoScale(float scale) {
        if (playerTextureView != null) {
            playerTextureView.setScaleX(scale);
            playerTextureView.setScaleY(scale);
        }
    }

    // Maps a size limit index to a video size limit.
    public void setVideoSizeLimit(int videoSizeLimitIndex) {
        // Only indices 5–9 are accepted; others keep the previous limit. Index 7 gives 540, the
        // same cap initializePlayer applies under forced software decoding.
        if ((videoSizeLimitIndex != 9) && (videoSizeLimitIndex != 5) && (videoSizeLimitIndex != 6)
                && (videoSizeLimitIndex != 7) && (videoSizeLimitIndex != 8)) {
            return;
        }

        this.videoSizeLimitIndex = videoSizeLimitIndex;
        switch (videoSizeLimitIndex) {
            case 5:
                videoSizeLimit = 360;
                break;
            case 6:
                videoSizeLimit = 480;
                break;
            case 7:
                videoSizeLimit = 540;
                break;
            case 8:
                videoSizeLimit = 720;
                break;
            case 9:
                videoSizeLimit = 0; // disable limit
                break;
            default:
                break;
        }
    }

    @Override
    public void start() {
        if (player == null) {
            return;
        }

        // Does nothing before the first READY; onPlayerReady calls start when autoplay is wanted.
        if (!isPrepared) {
            return;
        }

        // Resuming after a pause at the live edge reloads the stream: release plus setMediaURL
        // rebuilds the player, and the setPlayWhenReady below then applies to the new one.
        if (liveReloadPending && (episodeHolder != null) && episodeHolder.vdoUseApiProtocol && (episodeHolder.dtStop == null)) {
            // recheck must point  to current live position
            if ((episodeHolder.dtSeek == null) && (getCurrentPosition() == getDuration())) {
                liveReloadPending = false;
                // reset url
                releasePlayer();
                setMediaURL(mediaUrl);
            }
        }

        player.setPlayWhenReady(true);
        if (playLargeButton != null) {
            playLargeButton.setVisibility(View.GONE);
        }

        DeviceUtils.setKeepScreenOn(getActivity(), true);
        if (playerStateListener != null) {
            playerStateListener.onPlayerPlay();
        }
    }

    @Override
    public void pause() {
        if (player == null) {
            return;
        }

        // Already paused returns early, so the pause listener fires once per transition.
        if (!player.getPlayWhenReady()) {
            return;
        }

        player.setPlayWhenReady(false);
        if ((episodeHolder != null) && episodeHolder.vdoUseApiProtocol && (episodeHolder.dtStop == null)) {
            if ((episodeHolder.dtSeek == null) && (getCurrentPosition() == getDuration())) {
                // paused at the live position: reload the live stream on the next start
                liveReloadPending = true;
            }
        }

        if (playLargeButton != null) {
            playLargeButton.setImageResource(R.drawable.image_media_play_large);
            // The large button comes back only in modes that show it and while the overlay is
            // enabled.
            if (!useChromelessMode && !useBasicMode) {
                if (overlayControlEnabled) {
                    playLargeButton.setVisibility(View.VISIBLE);
                }
            }
        }
        DeviceUtils.setKeepScreenOn(getActivity(), false);
        if (playerStateListener != null) {
            playerStateListener.onPlayerPause();
        }
    }

    /**
     * Like pause, returns early when already paused; otherwise pauses and rewinds to 0, keeping
     * the player prepared.
     */
    @Override
    public void stop() {
        if (player == null) {
            return;
        }

        if (!player.getPlayWhenReady()) {
            return;
        }

        player.setPlayWhenReady(false);
        player.seekTo(0);
        DeviceUtils.setKeepScreenOn(getActivity(), false);
    }

    @Override
    public void seekTo(final int timeSeek) {
        // On the MCB timeshift path the player is not seeked: the target becomes an offset from
        // the live edge and a new timeshift URL is requested; e.g. duration 7200000 and target
        // 6600000 request 600000. With a non-API holder or a vod action, the seek is dropped.
        if (useTimeShift && !FrameworkManager.getForceUseProtocolVLB()) {
            if (episodeHolder != null) {
                boolean usePartialLoad = episodeHolder.vdoUseApiProtocol
                        && !episodeHolder.action.equals("vod");
                if (usePartialLoad) {
                    setMediaTimeShiftURL(getDuration() - timeSeek);
                    delayHideTitleControlBars(MediaPlayerExoFragment.secHideTitleControlBars);
                }
                return;
            }
        }

        if (player == null) {
            return;
        }

        player.seekTo(timeSeek);
        // VLB and DOPA timeshift seek inside the loaded stream and record the offset from its end,
        // so getCurrentPosition matches.
        if (isUseTimeShiftOfVLB() || isUseTimeShiftOfDOPA()) {
            timeShiftOffset = getDuration() - timeSeek;
            showTitleControlBars();
        }
    }

    private void toggleControlBars() {
        // The controller's visibility decides the toggle even when it is disabled; with both
        // controller and overlay disabled, only the title bar can appear.
        if (controllerView.isShowing()) {
            hideTitleControlBars();
        } else {
            if ((!mediaControllerEnabled) && (!overlayControlEnabled)) {
                showTitleBar();
            } else {
                showTitleControlBars();
            }
        }
        if (!mediaControllerEnabled) {
            delayHideTitleControlBars(MediaPlayerExoFragment.secHideTitleControlBars);
        }
        // A tap also closes an open config panel, or steps it back to the main page first.
        if (configPanel.isShown()) {
            toggleConfigControl();
        }
    }

    @Override
    public int getDuration() {
        // MCB timeshift reports the holder's maximum timeshift window, not the loaded stream's
        // length.
        if (useTimeShift && !FrameworkManager.getForceUseProtocolVLB()) {
            return episodeHolder.getMaxTimeShiftDuration();
        }

        // Under forced VLB without timeshift, durations below 90 s report 0; C.TIME_UNSET, being
        // negative, also gives 0 here.
        if (FrameworkManager.getForceUseProtocolVLB() && !isUseTimeShiftOfVLB()) {
            if ((player != null) && (player.getDuration() < 90000)) {
                return 0;
            }
        }

        return player != null ? (int) player.getDuration() : 0;
    }

    public int getCurrentVideoDecoderType() {
        // Returns -1 without a player; elsewhere a value of 1 is labelled S/W in the debug
        // messages.
        if ((player != null) && (eventLogger != null)) {
            return eventLogger.getCurrentVideoDecoderType();
        }
        return -1;
    }

    public Format getCurrentVideoFormat() {
        return player.getVideoFormat();
    }

    @Override
    public boolean isUseAdsVideoMode() {
        return useAdsVideoMode;
    }

    @Override
    public boolean isUseChromelessMode() {
        return useChromelessMode;
    }

    public boolean isUseDefaultPlayerMode() {
        return !useAdsVideoMode && !useBasicMode && !useChromelessMode && !useMinimalMode;
    }

    @Override
    public boolean isUseLiveOnly() {
        return useLiveOnly;
    }

    @Override
    public boolean isUseMinimalMode() {
        return useMinimalMode;
    }

    public boolean isUsePortraitVideo() {
        return usePortraitVideo;
    }

    @Override
    public boolean isUseTimeShiftOfDOPA() {
        // DOPA and VLB timeshift differ by the forced-protocol flag, and both need the specific
        // media host in the URL. VLB also accepts URLs containing "timeshift" or "DVR" without
        // consulting the holder.
        return !FrameworkManager.getForceUseProtocolVLB() && mediaUrl.contains(".media-host.example/")
                && (episodeHolder != null) && episodeHolder.vdoUseApiProtocol
                && episodeHolder.isLiveContent()
                && episodeHolder.action.equals("timeshift");
    }

    @Override
    public boolean isUseTimeShiftOfMCB() {
        return useTimeShift;
    }

    @Override
    public boolean isUseTimeShiftOfVLB() {
        return FrameworkManager.getForceUseProtocolVLB() && mediaUrl.contains(".media-host.example/")
                && (mediaUrl.contains("timeshift") || mediaUrl.contains("DVR")
                || ((episodeHolder != null) && episodeHolder.vdoUseApiProtocol
                && episodeHolder.isLiveContent()
                && episodeHolder.action.equals("timeshift")));
    }

    public boolean isVideoUseTextureView() {
        return true;
    }

    // Internal methods
    private void releasePlayer() {
        if (player == null) {
            return;
        }

        debugHelper.stop();
        debugHelper = null;

        // Play intent and resume point are taken from the player before release, so
        // initializePlayer can restore both.
        playWhenReady = player.getPlayWhenReady();
        saveResumePosition();
        player.release();
        player = null;
        isPrepared = false;
        // The track selection objects go with the player; code that touches them must check player
        // first.
        trackSelector = null;
        trackSelectionHelper = null;
        eventLogger = null;
    }

    private void releaseAdsLoader() {
        if (adsLoader != null) {
            // Also clears the ad overlay views added by wrapWithAdsSource.
            adsLoader.release();
            adsLoader = null;
            adTagUri = null;
            playerView.getOverlayFrameLayout().removeAllViews();
        }
    }

    private void extendCatchUpBackward() {
        // Records the state before the extension for onPlayerError's fallback and onPlayerReady's
        // toast.
        catchUpRetryPending = true;
        wasPlayingBeforeCatchUp = isPlaying();
        catchUpOriginalDuration = getDuration();
        catchUpOriginalUrl = mediaUrl;

        Calendar cal = Calendar.getInstance();
        cal.setTime(episodeHolder.dtStart);
        cal.add(Calendar.MINUTE, -10);
        // Moves dtStart, in place, 10 minutes earlier and floors the epoch milliseconds to a
        // multiple of 6000; e.g. 1000003500 becomes 1000002000.
        long extendTime = cal.getTime().getTime() - (cal.getTime().getTime() % 6000); // round down to 6 seconds
        episodeHolder.dtStart.setTime(extendTime);
        controllerView.hide();

        seekPosition = 0; // play from MCB start time
        episodeHolder.setTimeSeek(0); // force seek to start position in CatchUp
        mediaUrl = FrameworkManager.getForceUseProtocolVLB() ?
                StreamUtils.formatUrlVlbProtocol(episodeHolder) : StreamUtils.formatUrlMcbProtocol(episodeHolder);

        // A fresh timestamp makes the URL differ from the previous one.
        Date now = new Date();
        mediaUrl += "&timestamp=" + now.getTime();

        // releasePlayer overwrites playWhenReady from the old player, so it is set again before
        // the rebuild.
        releasePlayer();
        playWhenReady = wasPlayingBeforeCatchUp;
        initializePlayer();
    }

    private void extendCatchUpForward() {
        catchUpRetryPending = true;
        wasPlayingBeforeCatchUp = isPlaying();
        catchUpOriginalDuration = getDuration();
        catchUpOriginalUrl = mediaUrl;

        Calendar cal = Calendar.getInstance();
        cal.setTime(episodeHolder.dtStop);
        cal.add(Calendar.MINUTE, 10);
        long extendTime = cal.getTime().getTime() - (cal.getTime().getTime() % 6000); // round down to 6 seconds
        // Moves dtStop, in place, 10 minutes later and floors it to a multiple of 6000 ms.
        episodeHolder.dtStop.setTime(extendTime);
        controllerView.hide();

        // Find current time offset and set to seek position when reload
        seekPosition = (player.getPlayWhenReady()) ?
                getCurrentPosition() : getDuration();
        // Playing keeps the current position; paused targets the old end. The holder gets a point
        // 12 s earlier, e.g. 1500000 stores 1488000. The player must exist here.
        episodeHolder.setTimeSeek(seekPosition - 12000);

        mediaUrl = FrameworkManager.getForceUseProtocolVLB() ?
                StreamUtils.formatUrlVlbProtocol(episodeHolder) : StreamUtils.formatUrlMcbProtocol(episodeHolder);
        Date now = new Date();
        mediaUrl += "&timestamp=" + now.getTime();

        releasePlayer();
        playWhenReady = wasPlayingBeforeCatchUp;
        initializePlayer();
    }

    private void clearResumePosition() {
        // Unset values make initializePlayer prepare from the default position.
        resumeWindowIndex = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    private DrmSessionManager<FrameworkMediaCrypto> createDrmSessionManager(
            UUID uuid, String licenseUrl, String[] keyRequestPropertiesArray, boolean multiSession)
            throws UnsupportedDrmException {
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl,
                buildHttpDataSourceFactory(false));
        if (keyRequestPropertiesArray != null) {
            // Entries alternate name and value, and a trailing name without a value is ignored;
            // e.g. length 5 sets pairs (0,1) and (2,3).
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i],
                        keyRequestPropertiesArray[i + 1]);
            }
        }
        return new DefaultDrmSessionManager<>(uuid, FrameworkMediaDrm.newInstance(uuid), drmCallback, null,
                mainHandler, eventLogger, multiSession);
    }

    private MediaSource buildMediaSource(Uri uri, String overrideExtension, Handler handler,
                                         MediaSourceEventListener listener) {

        // An override extension is appended so VideoItem.guessVideoType can classify URLs that
        // lack one.
        String mediaIdentifier = uri.toString();
        if (!TextUtils.isEmpty(overrideExtension)) {
            mediaIdentifier += "." + overrideExtension;
        }
        VideoItem currentPlayingItem = new VideoItem("", mediaIdentifier, -1);
        int type = currentPlayingItem.guessVideoType();

        // DASH and Smooth Streaming use the unmetered factory for manifests and the metered one
        // for chunks; unknown types fall back to HLS.
        switch (type) {
            case 97: // DASH
                return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                        manifestDataSourceFactory).createMediaSource(uri, handler, listener);
            case 98: // Smooth Streaming
                return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                        manifestDataSourceFactory).createMediaSource(uri, handler, listener);
            case 1:
                return new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri, handler, listener);
            case 3:
                // Also sets forceSoftwareDecoder, which initializePlayer reads when it next
                // creates a player.
                forceSoftwareDecoder = true;
                return new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri, handler, listener);
            case 99: // progressive media
                return new ExtractorMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri, handler, listener);
            default: {
                Log.w(TAG, "buildMediaSource: Unsupported type: " + type);
                return new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri, handler, listener);
            }
        }
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return FrameworkManager.buildHttpDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    private MediaSource wrapWithAdsSource(MediaSource mediaSource, Uri uri) {
        // Loads the IMA loader by reflection: a missing class yields null and any other failure is
        // rethrown unchecked. The loader and its overlay frame are created once and reused, and ad
        // sources are built through buildMediaSource without an extension.
        try {
            Class<?> loaderClass = Class.forName("com.google.android.exoplayer2.ext.ima.ImaAdsLoader");
            if (adsLoader == null) {
                adsLoader = loaderClass.asSubclass(AdsLoader.class)
                        .getConstructor(Context.class, Uri.class)
                        .newInstance(activity, uri);
                adOverlayGroup = new FrameLayout(activity);
                playerView.getOverlayFrameLayout().addView(adOverlayGroup);
            }
            AdsMediaSource.MediaSourceFactory mediaSourceFactory =
                    new AdsMediaSource.MediaSourceFactory() {
                        @Override
                        public MediaSource createMediaSource(Uri uri, Handler handler, MediaSourceEventListener listener) {
                            return buildMediaSource(uri, null, handler, listener);
                        }

                        @Override
                        public int[] getSupportedTypes() {
                            return new int[]{C.TYPE_DASH, C.TYPE_SS, C.TYPE_HLS, C.TYPE_OTHER};
                        }
                    };
            return new AdsMediaSource(mediaSource, mediaSourceFactory, adsLoader, adOverlayGroup, mainHandler, eventLogger);
        } catch (ClassNotFoundException e) {
            // IMA extension not loaded.
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean isBehindLiveWindowError(ExoPlaybackException e) {
        // Walks the whole cause chain, since the BehindLiveWindowException may be wrapped; errors
        // other than source errors never match.
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    private void handleTimeShiftResponse(Response response, final String resourceString, final int seekToPosition) {
        // Runs on an OkHttp callback thread: player and view work is posted to the view's queue,
        // and showToast moves toasts to the UI thread.
        if (!response.isSuccessful()) {
            Log.v(TAG, "Connection Failed - while request TimeShift streaming");
            showToastFromResource(R.string.title_connection_failed);
            response.close();
            return;
        }

        // If the fragment's view is gone, the response is dropped.
        if (getView() == null) {
            response.close();
            return;
        }

        // read json
        JSONObject jsonObject = null;
        // The body is read once. A non-JSON body leaves jsonObject null, and the Content-Type
        // header then decides the outcome.
        try {
            jsonObject = new JSONObject(response.body().string());
        } catch (JSONException e) {
            // ignore
            Log.v(TAG, "Not JSON TimeShift Response");
        } catch (IOException e) {
            Log.v(TAG, "Error Read TimeShift Response");
        }

        if (jsonObject == null) {
            String accept = response.header("Content-Type");
            if (accept == null) {
                return;
            }
            // An HLS playlist type means the request URL is itself the stream; it is played with a
            // timestamp parameter appended.
            if (accept.equalsIgnoreCase("application/vnd.apple.mpegurl")
                    || accept.equalsIgnoreCase("audio/x-mpegurl")
                    || accept.equalsIgnoreCase("application/x-mpegurl")) {
                // plain M3U8 stream is available (no response)
                Log.v(TAG, "M3U8 TimeShift Response");

                timeShiftOffset = seekToPosition;
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        releasePlayer();
                        if (!setMediaURL(resourceString+"&timestamp=2" + new Date().getTime())) {
                            showToastFromResource(R.string.msg_streaming_cannot_timeshift);
                            if (mediaControllerEnabled) {
                                controllerView.show();
                            }
                        } else {
                            // For MCB the new player is seeked to 0 only when playbackWindow, as
                            // last reported before the reload, lasts over 30 s.
                            if (!FrameworkManager.getForceUseProtocolVLB()) {
                                // wait for duration more than 30s.
                                if ((playbackWindow != null) && (playbackWindow.getDurationMs() > 30000)) {
                                    player.seekTo(0);
                                }
                            }
                        }
                    }
                });
                return;
            }
            Log.v(TAG, "Failed - Invalid result format, while request Live TimeShift streaming");
            showToastFromResource(R.string.msg_streaming_cannot_timeshift);
            if (mediaControllerEnabled) {
                controllerView.show();
            }
            return;
        } else if (!BaseUtils.jsonGetText(jsonObject, "result").equals("OK")) {
            Log.v(TAG, "Error result while request #1 for TimeShift streaming");
            showToastFromResource(R.string.msg_streaming_cannot_timeshift);
            if (mediaControllerEnabled) {
                controllerView.show();
            }
            return;
        }

        episodeHolder.action = "timeshift";
        episodeHolder.dtStart = null;
        final String url = StreamUtils.formatUrlMcbProtocol(episodeHolder) + "&uid="
                + BaseUtils.getAppInstallationId(getActivity()) + "&timestamp=" + new Date().getTime();

        getView().post(new Runnable() {
            @Override
            public void run() {
                timeShiftOffset = seekToPosition;
                releasePlayer();
                if (setMediaURL(url)) {
                    // pass
                } else {
                    showToastFromResource(R.string.msg_streaming_cannot_timeshift);
                    if (mediaControllerEnabled) {
                        controllerView.show();
                    }
                }
            }
        });
    }

    private void onPlaybackEnded() {
        DeviceUtils.setKeepScreenOn(getActivity(), false);
        // On phones, playback end leaves fullscreen unless the player is standalone, in ads mode,
        // or auto-rotate-from-fullscreen is off.
        if (!DeviceUtils.isTablet(getActivity())) {
            boolean resetFullscreen = !standalonePlayer && !useAdsVideoMode && autoRotateFromFullscreen;
            if (resetFullscreen) {
                setFullscreen(false);
            }
        }
        showTitleControlBars();
    }

    private void onPlayerReady() {
        if (getActivity() instanceof CommonAppInterface) {
            ((CommonAppInterface) getActivity()).hideWorkingBar();
        }

        // Bars are shown on ready and scheduled to hide only when autoplay is intended, so a
        // paused start keeps them visible.
        showTitleControlBars();
        if (shouldPlayOnResume) {
            delayHideTitleControlBars(MediaPlayerExoFragment.secHideTitleControlBars);
        }
        if (useLiveOnly || useAdsVideoMode || useMinimalMode) {
            backward10MinButton.setVisibility(View.GONE);
            forward10MinButton.setVisibility(View.GONE);
        }

        if (useChromelessMode || useBasicMode) {
            backward10MinButton.setVisibility(View.GONE);
            forward10MinButton.setVisibility(View.GONE);
            playLargeButton.setVisibility(View.GONE);
        }

        if (useChromelessMode) {
            titleBar.setVisibility(View.GONE);
            controllerView.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(showVideoTitle ? View.VISIBLE : View.GONE);
        }

        if (!mediaControllerEnabled) {
            controllerView.hide();
        }

        if ((useAdsVideoMode) || useMinimalMode) {
            controllerView.updateControllerUiMode();
        }

        if ((isUseTimeShiftOfVLB() || isUseTimeShiftOfDOPA())
                && (episodeHolder != null)) {
            // update max timeshift duration every time the player is ready
            episodeHolder.setMaxTimeShiftDuration(getDuration());
        }

        // seeking on init video playback
        if ((isUseTimeShiftOfVLB() || isUseTimeShiftOfDOPA())
                && (episodeHolder.dtSeek == null) && (getDuration() > 0)) {
            // force seek to live position
            seekPosition = getDuration();
            // VLB/DOPA timeshift without a seek point only resets the bookkeeping to the live end;
            // no seekTo call is made.
            timeShiftOffset = 0;

        } else if ((episodeHolder != null) && episodeHolder.vdoUseApiProtocol
                && (episodeHolder.dtStop == null) && (episodeHolder.dtSeek != null)) {
            // calculate how long from last reseek
            Date now = new Date();
            // Example: a seek point taken 45 s ago on a 7200000 ms window gives 7155000. The point
            // is then cleared so a later ready does not apply it again.
            long playbackLag = now.getTime() - episodeHolder.dtSeek.getTime();
            seekPosition = getDuration() - (int) playbackLag;
            // release dtSeek that no longer used, only duration since dtSeek will calculated
            episodeHolder.dtSeek = null;
            seekTo(seekPosition);

        } else if (!useTimeShift) {
            if (episodeHolder != null) {
                // A catch-up seek point after dtStart becomes an offset into the episode; e.g.
                // 20:00:00 and 20:12:30 give 750000 ms. A point at or before the start keeps
                // seekPosition.
                if ((episodeHolder.dtSeek != null) && (episodeHolder.dtStart != null)) {
                    int episodeStartPosition = (int) (episodeHolder.dtSeek.getTime() - episodeHolder.dtStart.getTime());
                    if (episodeStartPosition > 0) {
                        seekPosition = episodeStartPosition;
                    }
                    episodeHolder.dtSeek = null;
                }
            }
            // Outside MCB timeshift, each first READY after a build seeks to seekPosition.
            seekTo(seekPosition);
        }

        // The toast reflects the direction: 0 after a backward extension, positive after a forward
        // one.
        if (catchUpRetryPending) {
            catchUpRetryPending = false;
            if (seekPosition == 0) {
                showToastFromResource(R.string.msg_backward_10mins);
            } else if (seekPosition > 0) {
                showToastFromResource(R.string.msg_forward_10mins);
            }
        }

        // isPrepared is already true, so start() proceeds; without autoplay the player stays
        // paused at the sought position.
        if (shouldPlayOnResume) {
            start();
        }
        // Track menus are rebuilt now that the mapped track info exists.
        updateTrackSelectionViews();
    }

    private void syncVolumeBar() {
        if (volumeSeekBar == null) {
            return;
        }
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // When STREAM_MUSIC is at 0, the bar mirrors STREAM_SYSTEM's range and level instead.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM));
        } else {
            volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    private void showToast(final String message) {
        if (getActivity() == null) {
            return;
        }

        // Posts to the UI thread, so OkHttp callbacks can call it; the previous toast is cancelled
        // first.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }

                toast = Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    private void showDebugMessage(final String message) {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The message is shown only when the host activity implements
                // CommonDebugInterface; otherwise it is dropped.
                if (getActivity() instanceof CommonDebugInterface) {
                    ((CommonDebugInterface)getActivity()).showDebugInfo(message);
                }
            }
        });
    }

    private void showToastFromResource(int resId) {
        if ((getActivity() != null) && (getResources() != null)) {
            showToast(getResources().getText(resId).toString());
        }
    }

    private void updateTrackButtonLabels() {
        AQuery aq = new AQuery(configPanel);
        aq.id(R.id.menu_config_audio_value).text(audioTrackLabel);
        aq.id(R.id.menu_config_video_value).text(videoTrackLabel);
        aq.id(R.id.menu_config_subtitle_value).text(subtitleTrackLabel);
    }

    private void updateTrackSelectionViews() {
        if ((player != null) && (trackSelectionHelper != null)) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                // Maps each renderer that has tracks to its type; when two renderers share a type,
                // the later index wins.
                for (int trackIndex = 0; trackIndex < mappedTrackInfo.length; trackIndex++) {
                    TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(trackIndex);
                    if (trackGroups.length != 0) {
                        int trackType = player.getRendererType(trackIndex);
                        switch (trackType) {
                            case C.TRACK_TYPE_AUDIO:
                                trackSelectionHelper.setTrackRendererId(C.TRACK_TYPE_AUDIO, trackIndex);
                                break;
                            case C.TRACK_TYPE_VIDEO:
                                trackSelectionHelper.setTrackRendererId(C.TRACK_TYPE_VIDEO, trackIndex);
                                break;
                            case C.TRACK_TYPE_TEXT:
                                trackSelectionHelper.setTrackRendererId(C.TRACK_TYPE_TEXT, trackIndex);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

            // An OutOfMemoryError while the lists are built hides all three menus.
            try {
                AQuery config = new AQuery(configPanel);
                LinearLayout trackListAudio = (LinearLayout) config.id(R.id.submenu_config_audio_items).getView();
                populateTrackList(C.TRACK_TYPE_AUDIO, trackListAudio, null);

                LinearLayout trackListVideo = (LinearLayout) config.id(R.id.submenu_config_video_items).getView();
                populateTrackList(C.TRACK_TYPE_VIDEO, trackListVideo, null);

                LinearLayout trackListSubtitle = (LinearLayout) config.id(R.id.submenu_config_subtitle_items).getView();
                populateTrackList(C.TRACK_TYPE_TEXT, trackListSubtitle, null);

                audioMenu.setVisibility(trackSelectionHelper.haveTracks(C.TRACK_TYPE_AUDIO) ? View.VISIBLE : View.GONE);
                videoMenu.setVisibility(trackSelectionHelper.haveTracks(C.TRACK_TYPE_VIDEO) ? View.VISIBLE : View.GONE);
                subtitleMenu.setVisibility(trackSelectionHelper.haveTracks(C.TRACK_TYPE_TEXT) ? View.VISIBLE : View.GONE);

                if (player != null) {
                    Format trackFormat = trackSelectionHelper.getTrackFormat(C.TRACK_TYPE_TEXT, 0, 0);
                    int textTrackCount = trackSelectionHelper.getTrackCount(C.TRACK_TYPE_TEXT);
                    // hide the subtitle menu when its only track is the unnamed " #1"
                    if (textTrackCount == 1) {
                        String trackLabel = TCTrackSelectionHelper.buildTrackName(trackFormat, 0);
                        if (trackLabel.endsWith(" #1")) {
                            subtitleMenu.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (OutOfMemoryError oomError) {
                audioMenu.setVisibility(View.GONE);
                videoMenu.setVisibility(View.GONE);
                subtitleMenu.setVisibility(View.GONE);
            }
            updateTrackButtonLabels();
        }
    }

    private void saveResumePosition() {
        // Negative content positions are clamped to 0; a live player is required.
        resumeWindowIndex = player.getCurrentWindowIndex();
        resumePosition = Math.max(0, player.getContentPosition());
    }
}
