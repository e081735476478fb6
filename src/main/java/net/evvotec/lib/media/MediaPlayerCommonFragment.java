package net.evvotec.lib.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.evvotec.lib.CommonDebugInterface;
import net.evvotec.lib.media.PlayerControlListener.CommentListener;
import net.evvotec.lib.media.PlayerControlListener.EpgListener;
import net.evvotec.lib.media.PlayerControlListener.FullscreenListener;
import net.evvotec.lib.media.PlayerControlListener.KeyDownListener;
import net.evvotec.lib.media.PlayerControlListener.PlayerPrevNextListener;
import net.evvotec.lib.media.PlayerControlListener.PlayerStateListener;
import net.evvotec.lib.media.PlayerControlListener.PlaylistEventListener;
import net.evvotec.lib.media.PlayerControlListener.RemoteListener;
import net.evvotec.lib.media.PlayerControlListener.ShareListener;
import net.evvotec.lib.media.PlayerControlListener.UIControlListener;
import net.evvotec.lib.media.util.BaseUtils;
import net.evvotec.lib.media.util.DeviceUtils;
import net.evvotec.lib.media.util.EpisodeHolder;
import net.evvotec.lib.media.util.StreamUtils;

/**
 * Acts as the fullscreen listener of every child it creates, and expects the host activity to
 * forward key presses to onActivityKeyDown.
 */
public class MediaPlayerCommonFragment extends Fragment
	implements CommonDebugInterface, KeyDownListener, FullscreenListener
{
	private static final String TAG = "MediaPlayerCommon";
	
	/**
	 * Built in onCreate, enabled in onResume only when the sensor can report orientation, and
	 * disabled in onPause.
	 */
	private OrientationEventListener mOrientationEventListener;
	/**
	 * Static, so every instance shares it; holds a Surface.ROTATION_* value computed by
	 * applyOrientationDegree, or -1 before the first usable reading.
	 */
	private static int currentOrientationMode = -1;
	/**
	 * Last raw sensor degree (0 to 359) that was not ORIENTATION_UNKNOWN, or -1 before any
	 * reading.
	 */
	private static int currentOrientationRealDegree = -1;
	
	// Host activity and video container
	private Activity activity;
	/**
	 * Looked up in onActivityCreated; the fullscreen callbacks resize it directly only when no
	 * external fullscreen listener is set.
	 */
	private RelativeLayout videoFrame;
	// Video info set from arguments or saved state
	private int mediaType;
	/**
	 * With an empty URL and a null episode, onActivityCreated does not start playback.
	 */
	private String mediaUrl = "";
	private String mediaTitle = "untitled";
	/**
	 * Filled from the EXTRAS_MEDIA_ID argument, which newInstance takes from its vdoIcon
	 * parameter.
	 */
	private String mediaId;
	private EpisodeHolder episodeHolder = null;

	// Config control
	private boolean forceSoftwareDecoder = false;
	private boolean showVideoTitle = false; //Default always hide video title
	/**
	 * Records that the caller chose title visibility explicitly; only then does startPlayback push
	 * showVideoTitle to a new Exo child, which otherwise keeps its own default.
	 */
	private boolean showVideoTitleSet = false;
	/**
	 * Gates auto-fullscreen when rotating to landscape and the delayed rotation unlock after
	 * leaving fullscreen.
	 */
	private boolean autoRotateOnLandscape = true;
	/**
	 * Gates leaving fullscreen when rotating to portrait, the delayed unlock after entering
	 * fullscreen, and the sensor-driven unlock in applyOrientationDegree.
	 */
	private boolean autoRotateOnPortrait = true;
	private boolean mediaControllerEnabled = true;
	private boolean overlayControlEnabled = true;
	private boolean hideConfigMenuAfterSelected = true;
	/**
	 * Ads mode turns the fullscreen callbacks and setFullscreen into no-ops and skips
	 * rotation-driven fullscreen.
	 */
	private boolean adsVideoMode = false;
	private boolean chromelessMode = false;
	private boolean basicMode = false;
	private boolean minimalMode = false;
	private boolean liveOnly = false;
	private boolean useTimeShift = false;
	private boolean standaloneMode = false;
	private boolean portraitVideo = false;
	/**
	 * Kept in the saved state so that a recreated fragment remembers it.
	 */
	private boolean fullscreen = false;
	/**
	 * Set just before onConfigurationChanged toggles a child's fullscreen, so that the resulting
	 * onGoToFullscreen treats the change as sensor-driven. Both fullscreen callbacks clear it at
	 * their end.
	 */
	private boolean orientationChangedByFullscreen = false;
	/**
	 * True while a delayed rotation unlock is scheduled; in that window onConfigurationChanged
	 * skips auto-fullscreen, and the runnable clears the flag when it runs.
	 */
	private boolean pendingOrientationUnlock = false;
	/**
	 * Set when the user enters fullscreen on a phone under the YouTube policy. It stops the
	 * delayed unlock runnables, makes onConfigurationChanged record the landscape mode, and lets
	 * applyOrientationDegree unlock when the device returns to that mode.
	 */
	private boolean lockPendingAfterFullscreen = false;
	private boolean useYoutubePolicyForFullscreen = true;
	/**
	 * Milliseconds; setDurationDelayingLock takes seconds and multiplies by 1000.
	 */
	private int durationDelayingLock = 2000;
	private int videoRotation = 0;
	private float videoScale = 1.0f;

	// Playlist controller
	private List<String> playlistVideos = new ArrayList<>();
	private boolean playlistRepeat = false;
	private int playlistOffset = 0;
	private int playlistLimit = 0;
	/**
	 * When non-empty, this playlist ID wins over playlistVideos in startPlayback.
	 */
	private String playlistVideoId = "";

	// ExoPlayer DRM Authorization data
	boolean drmMultiSession = false;
	UUID drmSchemeUuid = null;
	String drmLicenseUrl = "";
	String[] drmKeyRequestProperties = null;

	// Object
	private MediaPlayerExoFragment exoFragment = null;
	private MediaPlayer360DegreeFragment player360Fragment = null;
	private MediaPlayerYouTubeFragment youtubeFragment = null;
	/**
	 * Listeners are only stored by their setters and are handed to a child when startPlayback
	 * creates it, so set them before playback starts.
	 */
	private PlayerStateListener playerStateListener;
	private PlaylistEventListener playlistEventListener;
	private FullscreenListener fullscreenListener;
	private CommentListener commentListener;
	private ShareListener shareListener;
	private PlayerPrevNextListener playerPrevNextListener;
	private RemoteListener remoteListener;
	private EpgListener epgListener;
	private UIControlListener uiControlListener;
	/**
	 * Kept so that the same request can be abandoned on API 26 and later.
	 */
	private AudioFocusRequest audioFocusRequest = null;

	/**
	 * Returns a Surface.ROTATION_* value, or -1 if the sensor has not yet given a usable degree.
	 */
	public static int getCurrentOrientationMode() {
		return currentOrientationMode;
	}
	
	public static int getCurrentOrientationRealDegree() {
		return currentOrientationRealDegree;
	}

	/**
	 * Values returned by getChildPlayerType.
	 */
	public static final int PLAYER_TYPE_EXO = 0;
	public static final int PLAYER_TYPE_YOUTUBE = 1;
	public static final int PLAYER_TYPE_360DEGREE = 2;
	public static final int PLAYER_TYPE_UNKNOWN = -1;

	/**
	 * Values returned by getExoPlayerVideoSurfaceType.
	 */
	public static final int VIDEO_SURFACE_SURFACE_VIEW = 0;
	public static final int VIDEO_SURFACE_TEXTURE_VIEW = 1;
	public static final int VIDEO_SURFACE_UNKNOWN = -1;

	/**
	 * Packs title, URL, ID (from vdoIcon), type and episode into the arguments that
	 * onActivityCreated reads back.
	 */
	public static MediaPlayerCommonFragment newInstance(String vdoUrl, String vdoTitle, String vdoIcon, int vdoType, EpisodeHolder episode, boolean forceSoftwareDecoder) {
		MediaPlayerCommonFragment exoFragment = new MediaPlayerCommonFragment();

		Bundle args = new Bundle();
		args.putString("EXTRAS_MEDIA_TITLE", vdoTitle);
		args.putString("EXTRAS_MEDIA_URL", vdoUrl);
		args.putString("EXTRAS_MEDIA_ID", vdoIcon);
		args.putInt("EXTRAS_MEDIA_TYPE", vdoType);
		args.putSerializable("EXTRAS_MEDIA_EPISODE_HOLDER", episode);
		exoFragment.setArguments(args);

		return exoFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Falls back to the parent fragment's activity when this fragment has none.
		activity = getActivity();
		if (activity == null && getParentFragment() != null) {
			activity = getParentFragment().getActivity();
		}
		// getView() is the layout inflated in onCreateView, which must contain video_frame.
		videoFrame = (RelativeLayout) getView().findViewById(R.id.video_frame);

		// Saved state wins over the arguments because it also carries time-shift and fullscreen,
		// which the arguments never hold.
		if (savedInstanceState != null) {
			mediaTitle = savedInstanceState.getString("EXTRAS_MEDIA_TITLE", "untitled");
			mediaUrl = savedInstanceState.getString("EXTRAS_MEDIA_URL", "");
			mediaId = savedInstanceState.getString("EXTRAS_MEDIA_ID", "");
			mediaType = savedInstanceState.getInt("EXTRAS_MEDIA_TYPE", -1);
			episodeHolder = (EpisodeHolder) savedInstanceState.getSerializable("EXTRAS_MEDIA_EPISODE_HOLDER");
			forceSoftwareDecoder = savedInstanceState.getBoolean("EXTRAS_FORCE_SOFTWARE_DECODER", false);
			useTimeShift = savedInstanceState.getBoolean("EXTRAS_MEDIA_USE_TIMESHIFT", false);
			fullscreen = savedInstanceState.getBoolean("STATE_VIDEO_FULLSCREEN", false);
		} else {
			Bundle args = getArguments();
			if (args != null) {
				mediaTitle = args.getString("EXTRAS_MEDIA_TITLE", "untitled");
				mediaUrl = args.getString("EXTRAS_MEDIA_URL", "");
				mediaId = args.getString("EXTRAS_MEDIA_ID", "");
				mediaType = args.getInt("EXTRAS_MEDIA_TYPE", -1);
				episodeHolder = (EpisodeHolder) args.getSerializable("EXTRAS_MEDIA_EPISODE_HOLDER");
				forceSoftwareDecoder = args.getBoolean("EXTRAS_FORCE_SOFTWARE_DECODER", false);
			}
		}

		// An episode with an empty URL still starts playback, with mediaUrl as "".
		if (!mediaUrl.isEmpty() || episodeHolder != null) {
			doPlayVDO();
		}
	}

	/**
	 * A software decoder is requested only when the preferred decoder type is 2; the
	 * capability-list checks only log. Unlike the overload, the stored playlist is left as it is.
	 */
	public void doPlayVDO()
	{
		boolean soft_decoder = false;
		if (FrameworkManager.getPrefDecoderType() == 2) {
			soft_decoder = true;
		} else if (FrameworkManager.getXmlCapabilityList() != null
			&& FrameworkManager.getXmlCapabilityList().tags("phone_item") != null) {
			Log.v(TAG, "CapabilityList : OK, check suitable video size from the list");
		} else {
			Log.w(TAG, "CapabilityList : NULL, select suitable video size with fixed code");
		}
		playVideo(mediaUrl, mediaType, mediaTitle, soft_decoder);
	}

	/**
	 * Plays the given URL rather than the stored fields, and first clears the list of YouTube IDs
	 * so that the YouTube branch does not reuse it.
	 */
	public void doPlayVDO(String url, int type, String title) {
		boolean soft_decoder = false;
		if (FrameworkManager.getPrefDecoderType() == 2) {
			soft_decoder = true;
		} else if (FrameworkManager.getXmlCapabilityList() != null
			&& FrameworkManager.getXmlCapabilityList().tags("phone_item") != null) {
			Log.v(TAG, "CapabilityList : OK, check suitable video size from the list");
		} else {
			Log.w(TAG, "CapabilityList : NULL, select suitable video size with fixed code");
		}
		playlistVideos.clear();
		playVideo(url, type, title, soft_decoder);
	}

	/**
	 * Type 0 sends startPlayback into the YouTube branch; a non-empty ad tag selects the ad-aware
	 * YouTube factory.
	 */
	public void playYoutubeVideoWithAds(String youtubeId, String adsTagUrl, String videoTitle) {
		playlistVideos.clear();
		startPlayback(youtubeId, adsTagUrl, 0, videoTitle, false);
	}

	/**
	 * Offset and limit of 0 are passed through to the YouTube child unchanged.
	 */
	public void playYoutubePlaylistID(String youtubePlaylistId, boolean linear) {
		playYoutubePlaylistID(youtubePlaylistId, linear, 0, 0);
	}

	/**
	 * Null or empty IDs are ignored. Otherwise playback starts with an empty video ID, and the
	 * YouTube child is given the playlist ID, repeat flag, offset and limit.
	 */
	public void playYoutubePlaylistID(String youtubePlaylistId, boolean linear, int offset, int limit) {
		if (youtubePlaylistId != null &&  !youtubePlaylistId.isEmpty()) {
			playlistVideos.clear();
			playlistVideoId = youtubePlaylistId;
			playlistRepeat = linear;
			playlistOffset = offset;
			playlistLimit = limit;

			startPlayback("", "", 0, "", false);
		}
	}

	public void playYoutubeVideos(List<String> youtubeIdList) {
		playYoutubeVideos(youtubeIdList, 0, 0);
	}

	/**
	 * Clears the playlist ID so that startPlayback falls through to this list of video IDs.
	 */
	public void playYoutubeVideos(List<String> youtubeIdList, int offset, int limit) {
		if (youtubeIdList != null && !youtubeIdList.isEmpty()) {
			playlistVideoId = "";
			playlistRepeat = false;
			playlistVideos = youtubeIdList;
			playlistOffset = offset;
			playlistLimit = limit;

			startPlayback("", "", 0,"", false);
		}
	}

	/**
	 * YouTube has no stop here, so it pauses and seeks to 0; the 360 child only pauses. The state
	 * listener hears onPlayerPause even when no child exists.
	 */
	public void stop() {
		if (exoFragment != null) {
			exoFragment.stop();
		} else if (youtubeFragment != null && youtubeFragment.getPlayer() != null) {
			youtubeFragment.getPlayer().pause();
			youtubeFragment.getPlayer().seekToMillis(0);
		} else if (player360Fragment != null) {
			player360Fragment.pause();
		}
		if (playerStateListener != null) {
			playerStateListener.onPlayerPause();
		}
	}

	/**
	 * Notifies onPlayerPlay whether or not a child existed to start.
	 */
	public void start() {
		if (exoFragment != null) {
			exoFragment.start();
		} else if (youtubeFragment != null && youtubeFragment.getPlayer() != null) {
			youtubeFragment.getPlayer().play();
		} else if (player360Fragment != null) {
			player360Fragment.play();
		}
		if (playerStateListener != null) {
			playerStateListener.onPlayerPlay();
		}
	}

	/**
	 * Also called from the audio focus callback on permanent focus loss.
	 */
	public void pause() {
		if (exoFragment != null) {
			exoFragment.pause();
		} else if (youtubeFragment != null && youtubeFragment.getPlayer() != null) {
			youtubeFragment.getPlayer().pause();
		} else if (player360Fragment != null) {
			player360Fragment.pause();
		}
		if (playerStateListener != null) {
			playerStateListener.onPlayerPause();
		}
	}

	/**
	 * Returns 0 when there is no child or the YouTube player is not ready yet; the 360 value is
	 * cast to int.
	 */
	public int getDuration() {
		if (exoFragment != null) {
			return exoFragment.getDuration();
		} else if (youtubeFragment != null && youtubeFragment.getPlayer() != null) {
			return youtubeFragment.getPlayer().getDurationMillis();
		} else if (player360Fragment != null) {
			return (int) player360Fragment.getDuration();
		} else {
			return 0;
		}
	}

	/**
	 * Same precedence and 0 fallback as getDuration.
	 */
	public int getCurrentPosition() {
		if (exoFragment != null) {
			return exoFragment.getCurrentPosition();
		} else if (youtubeFragment != null && youtubeFragment.getPlayer() != null) {
			return youtubeFragment.getPlayer().getCurrentTimeMillis();
		} else if (player360Fragment != null) {
			return (int) player360Fragment.getCurrentPosition();
		} else {
			return 0;
		}
	}

	public boolean isPlaying() {
		if (exoFragment != null) {
			return exoFragment.isPlaying();
		} else if (youtubeFragment != null && youtubeFragment.getPlayer() != null) {
			return youtubeFragment.getPlayer().isPlaying();
		} else if (player360Fragment != null) {
			return player360Fragment.isPlaying();
		} else {
			return false;
		}
	}

	/**
	 * The time goes unchanged to each child; the YouTube path uses seekToMillis, so milliseconds
	 * are expected there.
	 */
	public void seekTo(int time) {
		if (exoFragment != null) {
			exoFragment.seekTo(time);
		} else if (youtubeFragment != null && youtubeFragment.getPlayer() != null) {
			youtubeFragment.getPlayer().seekToMillis(time);
		} else if (player360Fragment != null) {
			player360Fragment.seekTo(time);
		}
	}

	/**
	 * The bitmap and the surface accessors below only work for the Exo child; otherwise they give
	 * null or VIDEO_SURFACE_UNKNOWN.
	 */
	public final Bitmap getExoPlayerVideoBitmap() {
		if (exoFragment != null) {
			return exoFragment.getVideoBitmap();
		}
		return null;
	}

	public int getExoPlayerVideoSurfaceType() {
		if (exoFragment != null) {
			return exoFragment.isVideoUseTextureView() ?
				VIDEO_SURFACE_TEXTURE_VIEW :
				VIDEO_SURFACE_SURFACE_VIEW;
		}
		return VIDEO_SURFACE_UNKNOWN;
	}

	public final SurfaceView getExoPlayerSurfaceView() {
		if (exoFragment != null) {
			return exoFragment.getPlayerSurfaceView();
		}
		return null;
	}

	public final TextureView getExoPlayerTextureView() {
		if (exoFragment != null) {
			return exoFragment.getPlayerTextureView();
		}
		return null;
	}

	/**
	 * Returns the child in Exo, YouTube, 360 precedence, or null.
	 */
	public final Fragment getChildPlayerFragment() {
		if (exoFragment != null) {
			return exoFragment;
		}
		if (youtubeFragment != null) {
			return youtubeFragment;
		}
		if (player360Fragment != null) {
			return player360Fragment;
		}
		return null;
	}

	public int getChildPlayerType() {
		if (exoFragment != null) {
			return PLAYER_TYPE_EXO;
		}
		if (youtubeFragment != null) {
			return PLAYER_TYPE_YOUTUBE;
		}
		if (player360Fragment != null) {
			return PLAYER_TYPE_360DEGREE;
		}
		return PLAYER_TYPE_UNKNOWN;
	}

	/**
	 * Like the other setUse* setters, stores the flag for future children and forwards it only to
	 * a live Exo child.
	 */
	public void setModeStandalonePlayer() {
		standaloneMode = true;
		if (exoFragment != null) {
			exoFragment.setModeStandalonePlayer();
		}
	}

	public void setUsePortraitVideo() {
		portraitVideo = true;
		if (exoFragment != null) {
			exoFragment.setUsePortraitVideo();
		}
	}

	public void setUseLiveOnly() {
		liveOnly = true;
		if (exoFragment != null) {
			exoFragment.setUseLiveOnly();
		}
	}

	public void setUseTimeShift() {
		useTimeShift = true;
		if (exoFragment != null) {
			exoFragment.setUseTimeShift();
		}
	}

	public void setFullscreenListener(FullscreenListener fullscreenListener) {
		this.fullscreenListener = fullscreenListener;
	}

	/**
	 * Ignored in ads mode. The YouTube child is only told when its player exists; the stored flag
	 * still changes.
	 */
	public void setFullscreen(boolean fullscreen) {
		if (adsVideoMode) {
			return;
		}
		this.fullscreen = fullscreen;
		if (exoFragment != null) {
			exoFragment.setFullscreen(fullscreen, true);
		} else if (youtubeFragment != null && youtubeFragment.getPlayer() != null) {
			youtubeFragment.setFullscreen(fullscreen);
		} else if (player360Fragment != null) {
			player360Fragment.setFullscreen(fullscreen);
		}
	}

	public void setPlayerStateListener(PlayerStateListener stateListener) {
		playerStateListener = stateListener;
	}

	public void setPlaylistEventListener(PlaylistEventListener playlistListener) {
		playlistEventListener = playlistListener;
	}

	/**
	 * Called back by children through setFullscreenListener(this). An external listener takes over
	 * layout; otherwise the frame is stretched to match its parent.
	 */
	@Override
	public void onGoToFullscreen() {
		if (adsVideoMode) {
			return;
		}
		if (fullscreenListener != null) {
			fullscreenListener.onGoToFullscreen();
		} else if (videoFrame != null){
			ViewGroup.LayoutParams videoParams = videoFrame.getLayoutParams();
			videoParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			videoParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			videoFrame.setLayoutParams(videoParams);
		}

		fullscreen = true;

		// Force fullscreen window mode
		if (getActivity() != null) {
			// Hides the status bar for the host window.
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// Temporary force unlock rotation mode by time
		if (standaloneMode || portraitVideo || DeviceUtils.isTablet(activity)) {
			// Don't force unlock rotation mode
		} else if (useYoutubePolicyForFullscreen && !orientationChangedByFullscreen) {
			// We assume Orientation Listener already enable and main frame will change on next fullscreen
			// Delay lock on activity/fragment layout changed
			lockPendingAfterFullscreen = true;
		} else {
			// The runnable checks both flags when it runs, so a later pending lock or another
			// fullscreen change cancels the unlock. new Handler() binds to the calling thread's
			// looper.
			pendingOrientationUnlock = true;
			// Allow fullscreen auto rotate in current mode for a few moments
			// and Cancel auto lock when get rotated
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (pendingOrientationUnlock && !lockPendingAfterFullscreen) {
						pendingOrientationUnlock = false;
						//if no fullscreen auto rotate on change back to portrait, unlock rotate after delay time
						if (autoRotateOnPortrait) {
							DeviceUtils.unlockDeviceOrientation(activity);
						}
					}
				}
			}, durationDelayingLock);
		}
		// Reset so that the next fullscreen entry counts as user-initiated unless
		// onConfigurationChanged sets the flag again.
		orientationChangedByFullscreen = false;
	}

	/**
	 * With no external listener, the frame becomes full display width at a 16:9 height.
	 */
	@Override
	public void onReturnFromFullscreen() {
		if (adsVideoMode) {
			return;
		}
		if (fullscreenListener != null) {
			fullscreenListener.onReturnFromFullscreen();
		} else if (videoFrame != null && activity != null) {
			// Get screen panel size with new orientation
			Display display = activity.getWindowManager().getDefaultDisplay();
			DisplayMetrics outState = new DisplayMetrics();
			display.getMetrics(outState);
			ViewGroup.LayoutParams videoParams = videoFrame.getLayoutParams();
			videoParams.width = outState.widthPixels;
			// Integer math, for example a width of 1080 gives 1080 * 9 / 16 = 607.
			videoParams.height = videoParams.width * 9 / 16;
			videoFrame.setLayoutParams(videoParams);
		}

		fullscreen = false;
		// Exit fullscreen window mode
		if (getActivity() != null) {
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// Only tablets with large-tablet rotation enabled change the requested orientation here:
		// mode 0 gives portrait and mode 2 gives reverse portrait, while 1, 3 or -1 leave it
		// unchanged.
		if (standaloneMode || portraitVideo) {
			//should be in portrait mode
		} else if (!DeviceUtils.isTablet(activity)) {
			// Phones are handled by the delayed unlock below
		} else if (FrameworkManager.isEnableRotateOnLargeTablet()) {
			// For large enough tablet, follow the current sensor orientation
			int currentOrientationMode = getCurrentOrientationMode();
			if (currentOrientationMode == 0) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (currentOrientationMode == 2) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}
		}

		// Temporary force unlock rotation mode by time
		if (standaloneMode || portraitVideo) {
			// Don't force unlock rotation mode
		} else if (DeviceUtils.isTablet(activity) && !FrameworkManager.isEnableRotateOnLargeTablet()) {
			// Small tablet always portrait mode
		} else {
			// Clearing the pending lock lets this runnable unlock rotation after
			// durationDelayingLock.
			pendingOrientationUnlock = true;
			lockPendingAfterFullscreen = false;
			// Allow fullscreen auto rotate in current mode for a few moments
			// and Cancel auto lock when get rotated
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (pendingOrientationUnlock && !lockPendingAfterFullscreen) {
						pendingOrientationUnlock = false;
						//if fullscreen auto rotate, unlock rotate after delay time
						if (autoRotateOnLandscape) {
							DeviceUtils.unlockDeviceOrientation(activity);
						}
					}
				}
			}, durationDelayingLock);
		}
		orientationChangedByFullscreen = false;
	}

	/**
	 * Reflects the last fullscreen callback, setFullscreen call or restored state.
	 */
	public boolean isFullscreen() {
		return fullscreen;
	}

	/**
	 * Also removes the matching extras so that the host intent stays in step with these fields.
	 */
	public void clearExoDrmLicenseData() {
		drmSchemeUuid = null;
		drmLicenseUrl = "";
		drmMultiSession = false;
		drmKeyRequestProperties = null;
		if (activity != null && activity.getIntent() != null) {
			Intent intent = activity.getIntent();
			intent.removeExtra("drm_scheme");
			intent.removeExtra("drm_license_url");
			intent.removeExtra("drm_multi_session");
			intent.removeExtra("drm_key_request_properties");
		}
	}

	/**
	 * drmScheme must be non-null when the host activity and its intent exist, because its string
	 * form is written as an extra.
	 */
	public void setExoDrmLicenseData(UUID drmScheme, String drmLicenseUrl, boolean drmMultiSession, String[] drmKeyRequestProperties) {
		this.drmSchemeUuid = drmScheme;
		this.drmLicenseUrl = drmLicenseUrl;
		this.drmMultiSession = drmMultiSession;
		this.drmKeyRequestProperties = drmKeyRequestProperties;
		if (activity != null && activity.getIntent() != null) {
			Intent intent = activity.getIntent();
			intent.putExtra("drm_scheme", drmSchemeUuid.toString());
			intent.putExtra("drm_license_url", drmLicenseUrl);
			intent.putExtra("drm_multi_session", drmMultiSession);
			intent.putExtra("drm_key_request_properties", drmKeyRequestProperties);
		}
	}

	/**
	 * Marks the choice as explicit so that startPlayback replays it on later Exo children.
	 */
	public void setShowVideoTitle(boolean showVideoTitle) {
		this.showVideoTitleSet = true;
		this.showVideoTitle = showVideoTitle;
		if (exoFragment != null) {
			exoFragment.setShowVideoTitle(showVideoTitle);
		}
	}

	public void setEnableAutoRotateFullscreen(boolean autoRotateLandscape, boolean autoRotatePortrait) {
		this.autoRotateOnLandscape = autoRotateLandscape;
		this.autoRotateOnPortrait = autoRotatePortrait;
		if (exoFragment != null) {
			exoFragment.setEnableAutoRotateFullscreen(autoRotateLandscape, autoRotatePortrait);
		}
	}

	/**
	 * Sets both the controller flag and the overlay flag, unlike the two single setters below.
	 */
	public void setEnableMediaControls(boolean enable) {
		mediaControllerEnabled = enable;
		overlayControlEnabled = enable;
		if (exoFragment != null) {
			exoFragment.setEnableMediaControls(enable);
		}
	}

	public void setEnableMediaController(boolean enable) {
		mediaControllerEnabled = enable;
		if (exoFragment != null) {
			exoFragment.setEnableMediaController(enable);
		}
	}

	/**
	 * Reads the live Exo child if there is one, otherwise the stored flag.
	 */
	public boolean isMediaControllerEnabled() {
		return (exoFragment == null)?
			mediaControllerEnabled :
			exoFragment.isMediaControllerEnabled();
	}

	public void setEnableOverlayControl(boolean enable) {
		overlayControlEnabled = enable;
		if (exoFragment != null) {
			exoFragment.setEnableOverlayControl(enable);
		}
	}

	public boolean isOverlayControlEnabled() {
		return (exoFragment == null)?
			overlayControlEnabled :
			exoFragment.isOverlayControlEnabled();
	}

	public void setHideConfigMenuAfterSelected(boolean enable) {
		hideConfigMenuAfterSelected = enable;
		if (exoFragment != null) {
			exoFragment.setHideConfigMenuAfterSelected(enable);
		}
	}

	public boolean getForceUseSoftwareDecoder() {
		return forceSoftwareDecoder;
	}

	/**
	 * startPlayback calls this with its own argument, so a value set earlier is replaced at the
	 * next playback.
	 */
	public void setForceUseSoftwareDecoder(boolean forceSoftwareDecoder) {
		this.forceSoftwareDecoder = forceSoftwareDecoder;
	}

	/**
	 * Only an Exo child can supply this; the locally stored episodeHolder is not returned.
	 */
	public EpisodeHolder getEpisodeHolder() {
		return (exoFragment == null) ? null :
			exoFragment.getEpisodeHolder();
	}

	/**
	 * Skips all removal while the activity is finishing or destroyed (isDestroyed needs API 17),
	 * so that no fragment transaction is committed there. The YouTube player is released before
	 * its fragment is removed.
	 */
	private void releaseChildPlayers() {
		if (activity == null || activity.isFinishing()
			|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
			&& activity.isDestroyed()))
		{
			return;
		}
		if (exoFragment != null) {
			getChildFragmentManager().beginTransaction().remove(exoFragment).commit();
			exoFragment = null;
		}
		if (youtubeFragment != null) {
			if (youtubeFragment.getPlayer() != null) {
				youtubeFragment.getPlayer().release();
			}
			getChildFragmentManager().beginTransaction().remove(youtubeFragment).commit();
			youtubeFragment = null;
		}
		if (player360Fragment != null) {
			getChildFragmentManager().beginTransaction().remove(player360Fragment).commit();
			player360Fragment = null;
		}
	}

	private void playVideo(String vdoUrl, int vdoType, String vdoTitle, boolean forceSoftwareDecoder) {
		startPlayback(vdoUrl, "", vdoType, vdoTitle, forceSoftwareDecoder);
	}

	/**
	 * Central playback path. It unlocks rotation and takes audio focus, normalizes URL and type,
	 * releases the old child, then builds the child for type 0 (YouTube), 2 (360) or any other non
	 * -1 type (Exo), and shows a toast for -1.
	 */
	private void startPlayback(String vdoUrl, String adTagUrl, int vdoType, String vdoTitle, boolean forceSoftwareDecoder) {
		// On phones this unlocks rotation so that turning to landscape can trigger auto-fullscreen
		// in onConfigurationChanged.
		if (!adsVideoMode && !standaloneMode && !portraitVideo && activity != null && !DeviceUtils.isTablet(activity) && autoRotateOnLandscape) {
			DeviceUtils.unlockDeviceOrientation(activity);
		}

		// Request audio Focus
		if (activity != null) {
			AudioManager am = (AudioManager) activity.getBaseContext().getSystemService(Context.AUDIO_SERVICE);
			if (am != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// Any earlier request is abandoned first so that repeated playback calls do
					// not stack focus requests.
					abandonAudioFocus(am);
					AudioFocusRequest focusRequest =
						new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
							.setAudioAttributes(new AudioAttributes.Builder()
								.setUsage(AudioAttributes.USAGE_MEDIA)
								.setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
								.build())
							.setAcceptsDelayedFocusGain(false)
							.setWillPauseWhenDucked(false)
							.setOnAudioFocusChangeListener(new AudioManager.OnAudioFocusChangeListener() {
								@Override
								public void onAudioFocusChange(int focusChange) {
									// Only permanent loss pauses; transient loss and ducking are
									// ignored.
									if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
										pause();
									}
								}
							})
							.build();
					audioFocusRequest = focusRequest;
					am.requestAudioFocus(focusRequest);
				} else {
					// Before API 26 no listener is registered, so losing focus does not pause.
					am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
				}
			}
		}

		setForceUseSoftwareDecoder(forceSoftwareDecoder);

		//Auto detect video type
		if (vdoType == -1) {
			// The guess can also be -1, which leads to the "can't play" toast below.
			vdoType = VideoItem.guessVideoType(vdoUrl);
		}
		vdoUrl = vdoUrl.trim();

		// These YouTube URL forms force type 0, reduce the URL to its video ID and replace the
		// title.
		if (vdoUrl.contains("https://www.youtube.com/watch?v=")
				|| vdoUrl.contains("https://www.youtube.com/embed/")
				|| vdoUrl.contains("https://youtu.be/")) {
			vdoType = 0;
			vdoUrl = MediaPlayerYouTubeFragment.stripYoutubePrefixForVideoId(vdoUrl);
			vdoTitle = "Youtube Video";
		}

		new VideoItem(vdoTitle, vdoUrl, vdoType);

		if (vdoType == 0) { // Youtube Video
			releaseChildPlayers();

			String ytb_vid = vdoUrl.trim();
			// With type 0 given explicitly, other http YouTube URLs are reduced to an ID here.
			if (ytb_vid.startsWith("http")) {
				ytb_vid = MediaPlayerYouTubeFragment.stripYoutubePrefixForVideoId(ytb_vid);
			}

			if (adTagUrl != null && !adTagUrl.isEmpty()) {
				youtubeFragment = MediaPlayerYouTubeFragment.newInstance(ytb_vid, adTagUrl);
			} else {
				youtubeFragment = MediaPlayerYouTubeFragment.newInstance(ytb_vid);
			}
			// The playlist ID has priority; otherwise a non-empty ID list is used.
			if (playlistVideoId != null && !playlistVideoId.isEmpty()) {
				youtubeFragment.setPlaylistVideoID(playlistVideoId, playlistRepeat, playlistOffset, playlistLimit);
			} else if (playlistVideos != null && !playlistVideos.isEmpty()) {
				youtubeFragment.setPlaylistVideos(playlistVideos, playlistOffset, playlistLimit);
			}
			// Registering this fragment routes the child's fullscreen changes through
			// onGoToFullscreen and onReturnFromFullscreen.
			youtubeFragment.setFullscreenListener(this);
			if (playerStateListener != null) {
				youtubeFragment.setPlayerStateListener(playerStateListener);
			}
			if (playlistEventListener != null) {
				youtubeFragment.setPlaylistEventListener(playlistEventListener);
			}
			if (adsVideoMode) {
				youtubeFragment.setUseAdsVideoMode();
			}
			if (chromelessMode) {
				youtubeFragment.setUseChromelessMode();
			}
			if (minimalMode) {
				youtubeFragment.setUseMinimalMode();
			}
			getChildFragmentManager().beginTransaction().replace(R.id.video_view, youtubeFragment).commit();
		}
		else if (vdoType == 2) { // 360 Video
			releaseChildPlayers();

			// Expiry is one hour ahead, in seconds: a clock of 1,000,000,000,000 ms gives
			// (1,000,000,000,000 + 3,600,000) / 1000 = 1,000,003,600.
			String expires = Long.toString((System.currentTimeMillis()+60*60*1000)/1000);
			String str2beEncrypt = "CDN_TOKEN_SECRET" + expires;
			String encryptStr = BaseUtils.md5(str2beEncrypt);
			// The MD5 hex string is Base64-encoded, made URL-safe by swapping + and / for - and _,
			// and its = padding is stripped.
			byte[] base64Str = Base64.encode(encryptStr.getBytes(), Base64.NO_WRAP);
			String finalResult = new String(base64Str);
			finalResult = finalResult.replace("+", "-").replace("/", "_").replace("=", "");

			// Any URL not ending in .m3u8 or .mp4 gets "/video.mp4" appended, for example
			// ".../clip" becomes ".../clip/video.mp4", so the token check below only matches URLs
			// that already ended in .m3u8.
			if (!vdoUrl.endsWith(".m3u8") && !vdoUrl.endsWith(".mp4")) {
				vdoUrl += "/video.mp4";
			}

			// For the matching host, the token query always starts with "?" and includes
			// memberid=0.
			if (vdoUrl.contains("edge.cdn.example") && vdoUrl.endsWith(".m3u8")) {
				vdoUrl = vdoUrl
					+ "?md5=" + finalResult
					+ "&expires=" + expires
					+ "&memberid=0&os=android&version=" + android.os.Build.VERSION.RELEASE
					+ "&hwcode=" + Uri.encode(android.os.Build.HARDWARE + "_" + android.os.Build.MODEL);
			}

			try {
				player360Fragment = MediaPlayer360DegreeFragment.newInstance(vdoUrl, vdoTitle);
				getChildFragmentManager().beginTransaction().replace(R.id.video_view, player360Fragment).commit();
			} catch (Exception e) {
				// If creation or commit throws, a toast is shown and the method returns before any
				// listener or mode is set.
				BaseUtils.showNotifyToast(activity, R.string.msg_streaming_unsupport);//Streaming Server is not url format.
				return;
			}

			player360Fragment.setFullscreenListener(this);
			if (playerStateListener != null) {
				player360Fragment.setPlayerStateListener(playerStateListener);
			}
			if (adsVideoMode) {
				player360Fragment.setUseAdsVideoMode();
			}
			if (chromelessMode) {
				player360Fragment.setUseChromelessMode();
			}
			if (minimalMode) {
				player360Fragment.setUseMinimalMode();
			}
		}
		else if (vdoType == -1) {
			BaseUtils.showNotifyToast(activity, R.string.msg_can_not_play_vdo);
		}
		else {
			if (vdoUrl == null || vdoUrl.compareTo("null") == 0) //เช็คค่าที่ส่งไปสำหรับป้องกันการพิมพ์กลับมาที่ Null
			{
				BaseUtils.showNotifyToast(activity, R.string.msg_can_not_play_vdo);//Can't play video.
				return;
			}

			// Release happens only after the null check, so an invalid URL leaves the current
			// child playing.
			releaseChildPlayers();

			String encryptStr = "";
			String expires = Long.toString((System.currentTimeMillis()+60*60*1000)/1000);
			String str2beEncrypt = "CDN_TOKEN_SECRET" + expires;
			encryptStr = BaseUtils.md5(str2beEncrypt);
			byte[] base64Str = Base64.encode(encryptStr.getBytes(), Base64.NO_WRAP);
			String finalResult = new String(base64Str);
			finalResult = finalResult.replace("+", "-").replace("/", "_").replace("=", "");

			// The separator depends on whether the URL already has a query, so an existing "?"
			// leads to "&md5=...".
			if (vdoUrl.contains("edge.cdn.example") && vdoUrl.endsWith(".m3u8")) {
				vdoUrl = vdoUrl
					+ (vdoUrl.contains("?")? "&" : "?")
					+ "md5=" + finalResult
					+ "&expires=" + expires
					+ "&os=android&version=" + android.os.Build.VERSION.RELEASE
					+ "&hwcode=" + Uri.encode(android.os.Build.HARDWARE + "_" + android.os.Build.MODEL);
			}

			// Only logs; playback continues with the URL as it is.
			if (vdoUrl.contains("vlb.stream.example") && !vdoUrl.contains("uuid=")) {
				Log.e(TAG, "WARNING!! \"uuid\" parameter required for vlb streaming server, " +
					"CANNOT play the redirected video!!");
			}

			// The size limit comes from the device capability list and is passed to the new Exo
			// child.
			int sizeLimit = StreamUtils.getVideoSizeLimit(FrameworkManager.getXmlCapabilityList());
			exoFragment = MediaPlayerExoFragment.newInstance(vdoUrl, vdoTitle, "", vdoType, null, useTimeShift, sizeLimit, this.forceSoftwareDecoder);

			// Listeners and preferences are applied before the mode flags and config, and the
			// commit comes last, so the child is fully configured when it is attached.
			bindChildListeners();
			setExoPlayerPreference();
			// Standalone mode wins; live-only or time-shift keep the mode the child was created
			// with; anything else gets the default mode.
			if (standaloneMode) {
				exoFragment.setModeStandalonePlayer();
			} else if (liveOnly || useTimeShift) {
				// nothing
			} else {
				exoFragment.setModeDefaultPlayerMode();
			}
			if (portraitVideo) {
				exoFragment.setUsePortraitVideo();
			}
			if (liveOnly) {
				exoFragment.setUseLiveOnly();
			}
			if (useTimeShift) {
				exoFragment.setUseTimeShift();
			}
			if (adsVideoMode) {
				exoFragment.setUseAdsVideoMode();
			}
			if (basicMode) {
				exoFragment.setUseBasicMode();
			}
			if (chromelessMode) {
				exoFragment.setUseChromelessMode();
			}
			if (minimalMode) {
				exoFragment.setUseMinimalMode();
			}

			// Replays the stored settings because a new child is created for each playback.
			exoFragment.setEnableMediaController(mediaControllerEnabled);
			exoFragment.setEnableOverlayControl(overlayControlEnabled);
			exoFragment.setEnableAutoRotateFullscreen(autoRotateOnLandscape, autoRotateOnPortrait);
			exoFragment.setHideConfigMenuAfterSelected(hideConfigMenuAfterSelected);
			exoFragment.setVideoScale(videoScale);
			exoFragment.setVideoRotation(videoRotation);
			exoFragment.setTitleFont(titleFont, titleFontStyle);
			if (showVideoTitleSet) {
				exoFragment.setShowVideoTitle(showVideoTitle);
			}

			// Only when software decoding was forced here but the preference is not already
			// software (type 2), and StreamUtils reports type 0.
			if (forceSoftwareDecoder && FrameworkManager.getPrefDecoderType() != 2) {
				//Detect next size for software decoder
				if (StreamUtils.getSuitableDecoderType() == 0) {
					DisplayMetrics dm = getResources().getDisplayMetrics();
					// Picks the limit from the shorter screen side: 1080 gives 9, 720 gives 6, 480
					// gives 5 and 800 gives 7.
					int min = Math.min(dm.heightPixels, dm.widthPixels);
					int newLimit = 9;
					if (min <= 480) {
						newLimit = 5;
					} else if (min <= 720) {
						newLimit = 6;
					} else if (min <= 800) {
						newLimit = 7;
					}

					// The limit is only ever lowered, never raised above the user's preference.
					if (newLimit < FrameworkManager.getPrefVideoSizeLimit()) {
						exoFragment.setVideoSizeLimit(newLimit);
					}
				}
			}

			getChildFragmentManager().beginTransaction().replace(R.id.video_view, exoFragment).commit();
		}
	}

	/**
	 * The UI control listener is passed even when null; the other listeners only when set. Without
	 * a state listener, a logging fallback is attached.
	 */
	private void bindChildListeners() {
		if (exoFragment == null) {
			return;
		}
		exoFragment.setFullscreenListener(this);
		exoFragment.setUIControlListener(uiControlListener);
		if (epgListener != null) {
			exoFragment.setEpgListener(epgListener);
		}
		if (commentListener != null) {
			exoFragment.setCommentListener(commentListener);
		}
		if (remoteListener != null) {
			exoFragment.setRemoteListener(remoteListener);
		}
		if (shareListener != null) {
			exoFragment.setShareListener(shareListener);
		}
		if (playerPrevNextListener != null) {
			exoFragment.setPlayerPrevNextListener(playerPrevNextListener);
		}
		if (playerStateListener != null) {
			exoFragment.setPlayerStateListener(playerStateListener);
		} else {
			// Fall back to logging player state changes
			exoFragment.setPlayerStateListener(new PlayerStateListener() {
				@Override
				public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
				}
				@Override
				public void onPlayerError(Exception e) {
					showDebugInfo("ERROR");
				}
				@Override
				public void onPlayerPlay() {
					showDebugInfo("PLAY");
				}
				@Override
				public void onPlayerPause() {
					showDebugInfo("PAUSED");
				}
				@Override
				public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
				}
			});
		}
	}

	public void setExoPlayerPreference() {
		if (exoFragment == null) {
			return;
		}
		exoFragment.setExoPlayerPreference();
	}

	/**
	 * Built with getContext() in onCreate; each sensor reading goes to applyOrientationDegree.
	 */
	private void initOrientationListener() {
		mOrientationEventListener = new OrientationEventListener(getContext(), SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int degree) {
				applyOrientationDegree(degree);
			}
		};
	}

	/**
	 * Detect current mode from the sensor degree
	 * and store it in the static variable <b>currentOrientationMode</b>
	 */
	private void applyOrientationDegree(int degree) {
		// Readings taken while the device is flat come as ORIENTATION_UNKNOWN and leave all state
		// untouched.
		if (degree == OrientationEventListener.ORIENTATION_UNKNOWN) {
			return;
		}

		currentOrientationRealDegree = degree;
		// The previous mode is kept so that only a real change of mode can trigger the unlock
		// below.
		int currentOrientationModeTmp = currentOrientationMode;

		// Compute current orientation
		if(((degree < 345) && (degree >= 15)) || currentOrientationMode == Surface.ROTATION_0)
		{
			// Bands of plus or minus 15 degrees around 180, 270 and 90 pick a mode, while degrees
			// between the bands keep the old one. For example, 180 gives ROTATION_180, 40 keeps
			// the current mode, and 5 gives ROTATION_0 from any non-zero mode.
			if(((degree < 195) && (degree >= 165)) && currentOrientationMode != Surface.ROTATION_180)
				currentOrientationMode = Surface.ROTATION_180;
			else if(((degree < 285) && (degree >= 255)) && currentOrientationMode != Surface.ROTATION_90)
				currentOrientationMode = Surface.ROTATION_90;
			else if(((degree < 105) && (degree > 75)) && currentOrientationMode != Surface.ROTATION_270)
				currentOrientationMode = Surface.ROTATION_270;
		}
		else
			currentOrientationMode = Surface.ROTATION_0;

		//Check if rotate back to original orientation, unlock rotation again
		if (adsVideoMode || !autoRotateOnPortrait) {
			//do nothing
		} else if (currentOrientationModeTmp != currentOrientationMode
			&& currentOrientationMode == orientationModeBeforeFullscreen
			&& lockPendingAfterFullscreen
			&& !orientationChangedByFullscreen)
		{
			// Locking orientation is pending on fullscreen
			// To prevent forever locking, set to cancel locking older orientation
			// because user change his mind
			lockPendingAfterFullscreen = false;
			// orientationModeBeforeFullscreen is only recorded by onConfigurationChanged on a
			// landscape change while the lock is pending, so this fires only after such a change.
			DeviceUtils.unlockDeviceOrientation(activity);
		}
	}//applyOrientationDegree()

	@Override
	public void showDebugInfo(String message) {
		// Messages prefixed "ERROR" are logged at error level, all others at verbose level.
		if (message.startsWith("ERROR")) {
			Log.e(TAG, message);
		} else {
			Log.v(TAG, message);
		}
	}

	/**
	 * -1 until onConfigurationChanged records a mode.
	 */
	private int orientationModeBeforeFullscreen = -1;

	/**
	 * The title font is only stored, and reaches an Exo child when startPlayback creates it.
	 */
	private int titleFontStyle = Typeface.NORMAL;
	private Typeface titleFont = null;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		// The layout must provide the video_frame and video_view ids used elsewhere in this
		// fragment.
		return inflater.inflate(R.layout.fragment_media_player_common, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here so that onResume can enable it.
		initOrientationListener();
	}

	/**
	 * Returns true to consume the key. Back first closes the Exo config menu, then leaves the
	 * current child's fullscreen, and is swallowed while the YouTube player is still initializing.
	 * Volume keys go to the Exo child.
	 */
	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (exoFragment != null) {
				if (exoFragment.isConfigControlShown()) {
					// Hide config menu before going back
					exoFragment.toggleConfigControl();
					return true;
				} else if (fullscreen) {
					// Go back to PortraitMode
					if (!DeviceUtils.isTablet(getActivity())) {
						// Phones pause when leaving fullscreen with back; tablets keep playing.
						exoFragment.pause();
					}

					// Finish fullscreen
					exoFragment.setFullscreen(false, true);
					return true;
				}
			} else if (fullscreen && youtubeFragment != null && youtubeFragment.getPlayer() != null) {
				if (!DeviceUtils.isTablet(getActivity())) {
					youtubeFragment.getPlayer().pause();
				}

				// Locks rotation right away so that the phone stays in portrait after leaving
				// fullscreen.
				if (!standaloneMode && !DeviceUtils.isTablet(activity)) {
					// For phone, lock rotate immediately after re-gain portrait mode
					DeviceUtils.lockDeviceOrientation(activity);
				}

				// Finish fullscreen
				youtubeFragment.setFullscreen(false);
				return true;
			} else if (fullscreen && player360Fragment != null) {
				if (!DeviceUtils.isTablet(getActivity())) {
					player360Fragment.pause();
				}

				// Finish fullscreen
				player360Fragment.setFullscreen(false);
				// Called after leaving fullscreen so that the 360 view adjusts to the new state.
				player360Fragment.handleOrientationChange();
				return true;
			} else if (youtubeFragment != null && !youtubeFragment.isInitializationComplete()) {
				//block the back key until initialization completes
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			if (exoFragment != null) {
				// The key is consumed only if the Exo child handled the volume change.
				if (exoFragment.adjustVolume(keyCode)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Toggles fullscreen according to the new orientation on phones.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Remembers the sensor mode of the landscape that fullscreen entered, so that
		// applyOrientationDegree can spot a rotation back to it.
		if (lockPendingAfterFullscreen && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientationModeBeforeFullscreen = currentOrientationMode;
		}

		if (adsVideoMode || standaloneMode || portraitVideo) {
			// skip auto fullscreen on rotation
		} else if (pendingOrientationUnlock || lockPendingAfterFullscreen) {
			// Skip auto fullscreen on rotation if use youtube-specific way
		} else if (DeviceUtils.isTablet(getActivity())) {
			// Tablets don't toggle fullscreen on rotation
		} else {
			// Toggle auto fullscreen according to dominated side
			orientationChangedByFullscreen = true;

			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (autoRotateOnLandscape) {
					if (exoFragment != null) {
						exoFragment.setFullscreen(true);
					} else if (youtubeFragment != null && youtubeFragment.getPlayer() != null) {
						youtubeFragment.setFullscreen(true);
						// YouTube fullscreen also locks rotation to landscape.
						DeviceUtils.lockDeviceOrientationLandscape(activity);
					} else if (player360Fragment != null) {
						player360Fragment.setFullscreen(true);
					}
				}
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (autoRotateOnPortrait) {
					if (exoFragment != null) {
						exoFragment.setFullscreen(false);
					} else if (youtubeFragment != null && youtubeFragment.getPlayer() != null) {
						youtubeFragment.setFullscreen(false);

						// isStandalonePlayer reads only an Exo child, so it is false here and
						// phones lock at once.
						if (!isStandalonePlayer() && !DeviceUtils.isTablet(activity)) {
							DeviceUtils.lockDeviceOrientation(activity);
						}
					} else if (player360Fragment != null) {
						player360Fragment.setFullscreen(false);
					}
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The same keys that onActivityCreated reads back, plus time-shift and fullscreen.
		outState.putString("EXTRAS_MEDIA_TITLE", mediaTitle);
		outState.putString("EXTRAS_MEDIA_URL", mediaUrl);
		outState.putString("EXTRAS_MEDIA_ID", mediaId);
		outState.putInt("EXTRAS_MEDIA_TYPE", mediaType);
		outState.putSerializable("EXTRAS_MEDIA_EPISODE_HOLDER", episodeHolder);
		outState.putBoolean("EXTRAS_FORCE_SOFTWARE_DECODER", forceSoftwareDecoder);
		outState.putBoolean("EXTRAS_MEDIA_USE_TIMESHIFT", useTimeShift);
		outState.putBoolean("STATE_VIDEO_FULLSCREEN", fullscreen);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mOrientationEventListener != null) {
			// The listener is enabled only when the device can detect orientation.
			if (mOrientationEventListener.canDetectOrientation()) {
				mOrientationEventListener.enable();
			} else {
				mOrientationEventListener.disable();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mOrientationEventListener != null) {
			mOrientationEventListener.disable();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (activity != null) {
			AudioManager am = (AudioManager) activity.getBaseContext().getSystemService(Context.AUDIO_SERVICE);
			if (am != null) {
				// Gives up the focus that startPlayback took.
				abandonAudioFocus(am);
			}
		}
	}

	/** Gives up the audio focus that startPlayback asked for. */
	private void abandonAudioFocus(AudioManager am) {
		// Before API 26 focus was asked for with a null listener, so it is abandoned with null as
		// well.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (audioFocusRequest != null) {
				am.abandonAudioFocusRequest(audioFocusRequest);
				audioFocusRequest = null;
			}
		} else {
			am.abandonAudioFocus(null);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	public void setUseBasicMode() {
		// Basic mode reaches only an Exo child.
		basicMode = true;
		if (exoFragment != null) {
			exoFragment.setUseBasicMode();
		}
	}

	public void setUseChromelessMode() {
		chromelessMode = true;
		if (exoFragment != null) {
			exoFragment.setUseChromelessMode();
		} else if (youtubeFragment != null) {
			youtubeFragment.setUseChromelessMode();
		} else if (player360Fragment != null) {
			player360Fragment.setUseChromelessMode();
		}
	}

	public void setUseMinimalMode() {
		minimalMode = true;
		if (exoFragment != null) {
			exoFragment.setUseMinimalMode();
		} else if (youtubeFragment != null) {
			youtubeFragment.setUseMinimalMode();
		} else if (player360Fragment != null) {
			player360Fragment.setUseMinimalMode();
		}
	}

	public void setUseAdsVideoMode() {
		adsVideoMode = true;
		if (exoFragment != null) {
			exoFragment.setUseAdsVideoMode();
		} else if (youtubeFragment != null) {
			youtubeFragment.setUseAdsVideoMode();
		} else if (player360Fragment != null) {
			player360Fragment.setUseAdsVideoMode();
		}
	}

	/**
	 * Change last state to default player mode after toggle the following:
	 * 	{@link #setUseLiveOnly()}
	 * 	{@link #setUseTimeShift()}
	 * 	{@link #setUseAdsVideoMode()}
	 * 	{@link #setUseChromelessMode()}
	 * 	{@link #setUseMinimalMode()}
	 * 	{@link #setModeStandalonePlayer()}
	 */
	public void setModeDefaultPlayerMode() {
		// Clears the listed flags; basicMode and portraitVideo stay set. The 360 child is not
		// told.
		liveOnly = false;
		useTimeShift = false;
		adsVideoMode = false;
		chromelessMode = false;
		minimalMode = false;
		standaloneMode = false;

		// Sets the title to visible without marking it as an explicit choice.
		showVideoTitle = true;
		if (exoFragment != null) {
			exoFragment.setModeDefaultPlayerMode();
		}
		if (youtubeFragment != null) {
			youtubeFragment.setModeDefaultPlayerMode();
		}
	}

	public boolean isStandalonePlayer() {
		// Reads only a live Exo child, ignoring the local flag; false without one. The same holds
		// for the three getters below.
		return exoFragment == null ?
			false :
			exoFragment.isStandalonePlayer();
	}

	public boolean isUseTimeShiftOfMCB () {
		return exoFragment == null ?
			false :
			exoFragment.isUseTimeShiftOfMCB();
	}

	public boolean isUsePortraitVideo() {
		return exoFragment == null ?
			false :
			exoFragment.isUsePortraitVideo();
	}

	public boolean isUseLiveOnly() {
		return exoFragment == null ?
			false :
			exoFragment.isUseLiveOnly();
	}

	public void showTitleControlBars() {
		if (exoFragment != null) {
			exoFragment.showTitleControlBars();
		}
	}

	public void hideTitleControlBars() {
		if (exoFragment != null) {
			exoFragment.hideTitleControlBars();
		}
	}

	/**
	 * The remote and comment icons reach only a live Exo child and are not stored for later ones.
	 */
	public void setRemoteIcon(int remoteImageRes) {
		if (exoFragment != null) {
			exoFragment.setRemoteIcon(remoteImageRes);
		}
	}

	/**
	 * Only stored; the next Exo child gets it through bindChildListeners.
	 */
	public void setRemoteListener(RemoteListener remoteListener) {
		this.remoteListener = remoteListener;
	}

	public void setCommentIcon(int commentImageRes) {
		if (exoFragment != null) {
			exoFragment.setCommentIcon(commentImageRes);
		}
	}

	public void setCommentListener(CommentListener commentListener) {
		this.commentListener = commentListener;
	}

	public void setShareListener(ShareListener shareListener) {
		this.shareListener = shareListener;
	}

	public void setPlayerPrevNextListener(PlayerPrevNextListener playerPrevNextListener) {
		this.playerPrevNextListener = playerPrevNextListener;
	}

	public void setEpgListener(EpgListener epgListener) {
		this.epgListener = epgListener;
	}

	/**
	 * Stored for replay on the next Exo child and forwarded to the current one.
	 */
	public void setVideoRotation(int degree) {
		videoRotation = degree;

		if (exoFragment != null) {
			exoFragment.setVideoRotation(degree);
		}
	}

	public int getVideoRotation() {
		// Gives 0 without an Exo child, even if a rotation was stored.
		return (exoFragment == null)?
			0 : exoFragment.getVideoRotation();
	}

	public void setVideoScale(float scale) {
		videoScale = scale;

		if (exoFragment != null) {
			exoFragment.setVideoScale(scale);
		}
	}

	public float getVideoScale() {
		// Gives 1.0f without an Exo child, even if a scale was stored.
		return (exoFragment == null)?
			1.0f : exoFragment.getVideoScale();
	}

	/**
	 * Aspect ratio mode and debug panel are not stored, so calls made with no Exo child have no
	 * effect.
	 */
	public void setVideoAspectRatioMode(int mode) {
		if (exoFragment == null) {
			return;
		}
		exoFragment.setVideoAspectRatioMode(mode);
	}

	public void setShowDebugPanel(boolean showDebugPanel) {
		if (exoFragment == null) {
			return;
		}
		exoFragment.setShowDebugPanel(showDebugPanel);
	}

	public void setDurationDelayingLock(int seconds) {
		// Seconds become milliseconds, for example 3 becomes 3000; the default is 2000.
		durationDelayingLock = seconds * 1000;
	}

	public void setTitleFont(Typeface typeface) {
		setTitleFont(typeface, Typeface.NORMAL);
	}

	/**
	 * Only stored; applied to Exo children created later.
	 */
	public void setTitleFont(Typeface typeface, int style) {
		titleFont = typeface;
		titleFontStyle = style;
	}

	public void setUIControlListener(UIControlListener controlListener) {
		uiControlListener = controlListener;
	}

	public void setUseYoutubePolicyForToggleFullscreen(boolean enable) {
		// With false, onGoToFullscreen schedules the delayed unlock instead of setting the pending
		// lock.
		useYoutubePolicyForFullscreen = enable;
	}
}//MediaPlayerCommonFragment
