/*
 * Hosts a YouTube player inside a support fragment and hands its events to app-supplied listeners.
 * onCreate reads the video IDs from saved state (which also restores modes and playlist settings)
 * or from the creation arguments, then starts initialization with the developer key. On success,
 * onInitializationSuccess applies the mode flags, builds the play sequence, loads or cues it,
 * keeps the player and registers this fragment for all player events. The mode and playlist fields
 * are shared between the setters and that success callback. Mode setters only take effect on the
 * next initialization success, while playlist setters also load at once if a player already
 * exists.
 */
package net.evvotec.lib.media;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragmentX;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import net.evvotec.lib.CommonDebugInterface;
import net.evvotec.lib.media.util.DeviceUtils;

/**
 * Customized library of YouTubePlayerFragment
 */
public class MediaPlayerYouTubeFragment
        extends YouTubePlayerSupportFragmentX
        implements YouTubePlayer.OnInitializedListener
                , YouTubePlayer.OnFullscreenListener
                , YouTubePlayer.PlaylistEventListener
                , YouTubePlayer.PlaybackEventListener
                , YouTubePlayer.PlayerStateChangeListener
{
    /**
     * These three prefixes are removed by stripYoutubePrefixForVideoId, leaving the bare video ID
     * plus any query tail.
     */
    public static final String YOUTUBE_URL_PREFIX_WATCH = "https://www.youtube.com/watch?v=";
    public static final String YOUTUBE_URL_PREFIX_EMBED = "https://www.youtube.com/embed/";
    public static final String YOUTUBE_URL_PREFIX_SHARE = "https://youtu.be/";

    // Class attributes
    private PlayerControlListener.PlayerStateListener playerStateListener;
    private PlayerControlListener.FullscreenListener fullscreenListener;
    private PlayerControlListener.PlaylistEventListener playlistEventListener;
    /**
     * Set true after both success and failure, so it means the initialization attempt has
     * finished, not that a player is available.
     */
    private boolean initializationComplete = false;
    private boolean fullscreen = false;
    private boolean adsVideoMode = false;
    private boolean chromelessMode = false;
    private boolean minimalMode = false;
    /**
     * Starts empty. onInitializationSuccess returns early if this is null, so a null ID never
     * reaches the player.
     */
    private String videoId = "";
    /**
     * An empty value means no advertisement is put in front of the main video.
     */
    private String adsVideoId = "";
    /**
     * Stays null until initialization succeeds, and is set back to null in onDestroy. Every caller
     * checks it before use.
     */
    private YouTubePlayer youTubePlayer = null;
    /**
     * When non-empty, this list replaces the single videoId in the play sequence.
     * setPlaylistVideos fills it, and setPlaylistVideoID clears it.
     */
    private List<String> playlistVideos = new ArrayList<String>();
    private boolean looping = false;
    /**
     * Zero-based position in the sequence passed to load and cue calls. When an ad is prepended,
     * index 0 is the ad.
     */
    private int startIndex = 0;
    private int startMillis = 0;
    /**
     * A non-empty playlist ID takes priority over both the video list and the single video.
     */
    private String playlistId = "";

    /**
     * Create a new instance of YouTubePlayerFragment with given Video ID
     *
     * @param videoId Video ID from YouTube
     * @return YouTubePlayerFragment instance
     */
    public static MediaPlayerYouTubeFragment newInstance( String videoId ) {
        MediaPlayerYouTubeFragment frag = new MediaPlayerYouTubeFragment();
        Bundle args = new Bundle();

        // The ad ID is stored as empty so that onCreate reads it back and no advertisement is
        // prepended.
        args.putString("KEY_VIDEO_ID",videoId);
        args.putString("KEY_VIDEO_ADS_ID","");

        frag.setArguments(args);
        return frag;
    }

    /**
     * Create a new instance of YouTubePlayerFragment with given Main Video ID and advertisement Video ID.
     * Advertisement will be played before Main Video.
     *
     * @param mainVideoId Main Video ID from YouTube
     * @param adsVideoId Advertisement video ID YouTube
     * @return YouTubePlayerFragment instance
     */
    public static MediaPlayerYouTubeFragment newInstance( String mainVideoId, String adsVideoId ) {
        MediaPlayerYouTubeFragment frag = new MediaPlayerYouTubeFragment();
        Bundle args = new Bundle();

        args.putString("KEY_VIDEO_ID",mainVideoId);
        args.putString("KEY_VIDEO_ADS_ID",adsVideoId);

        frag.setArguments(args);
        return frag;
    }

    /**
     * Remove extra stuff around given URL, this will return YouTube Video ID from given URL
     *
     * @param youtubeUrl URL of YouTube's video
     * @return YouTube Video ID
     */
    public static String stripYoutubePrefixForVideoId( String youtubeUrl ) {
        // A null URL is returned as null without change.
        if( youtubeUrl != null) {
            return youtubeUrl.trim()
                    .replace(YOUTUBE_URL_PREFIX_WATCH, "")
                    .replace(YOUTUBE_URL_PREFIX_EMBED, "")
                    .replace(YOUTUBE_URL_PREFIX_SHARE, "")
                    .split("[&?]")[0]; // Strip parameters after ID out
        }
        else {
            return youtubeUrl;
        }
    }

    /**
     * Returns underlying YouTubePlayer instance, this is only available after initialization completed.
     * (see also isInitializationComplete())
     *
     * @return YouTubePlayer instance
     */
    public final YouTubePlayer getPlayer(){
        // Returns null before initialization succeeds and again after onDestroy has released the
        // player.
        return youTubePlayer;
    }

    /**
     * Returns initialization status for this instance
     * true if initialization completed otherwise false
     *
     * @return Initialization state
     */
    public boolean isInitializationComplete(){
        // Also true after a failed initialization, so check getPlayer() for null before using the
        // player.
        return initializationComplete;
    }

    @Override
    public void onBuffering( boolean isBuffering ) {
        if(isBuffering)
            logStatus("BUFFERING");
        else
            logStatus("PLAYING");

        // 2 = buffering, 3 = playing
        int stateCode = isBuffering ? 2 : 3;
        if( playerStateListener != null ) {
            // The first argument is always true. The state code is 2 while buffering and 3 once
            // buffering ends.
            playerStateListener.onPlayerStateChanged(true,stateCode);
        }
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
        super.onConfigurationChanged(newConfig);
        // Orientation drives fullscreen only on non-tablets, outside ads mode, and once a player
        // exists.
        if ((!adsVideoMode) && (!DeviceUtils.isTablet(getActivity())) && (youTubePlayer != null)) {
            // The fullscreen field is not changed here. It is updated when the player reports the
            // change through onFullscreen.
            if( (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) && (fullscreen) ) {
                youTubePlayer.setFullscreen(false);
            } else if( (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) && (!fullscreen) ) {
                youTubePlayer.setFullscreen(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundleIn = getArguments();

        // restore data from savedInstanceState or bundleIn
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("KEY_VIDEO_ID")) {
                videoId = savedInstanceState.getString("KEY_VIDEO_ID");
            }
            if (savedInstanceState.containsKey("KEY_VIDEO_ADS_ID")) {
                adsVideoId = savedInstanceState.getString("KEY_VIDEO_ADS_ID");
            }
            playlistId = savedInstanceState.getString("KEY_PLAYLIST_ID", "");
            ArrayList<String> savedVideos = savedInstanceState.getStringArrayList("KEY_PLAYLIST_VIDEOS");
            if (savedVideos != null) {
                // The list is a fresh instance field and starts empty, so adding restores the
                // saved order exactly.
                playlistVideos.addAll(savedVideos);
            }
            startIndex = savedInstanceState.getInt("KEY_START_INDEX", 0);
            startMillis = savedInstanceState.getInt("KEY_START_MILLIS", 0);
            looping = savedInstanceState.getBoolean("KEY_LOOPING", false);
            // Only saved state restores the mode flags. The creation arguments carry nothing but
            // the two IDs.
            adsVideoMode = savedInstanceState.getBoolean("KEY_ADS_MODE", false);
            chromelessMode = savedInstanceState.getBoolean("KEY_CHROMELESS_MODE", false);
            minimalMode = savedInstanceState.getBoolean("KEY_MINIMAL_MODE", false);
        }
        else {
            if (bundleIn != null) {
                if (bundleIn.containsKey("KEY_VIDEO_ID")) {
                    videoId = bundleIn.getString("KEY_VIDEO_ID");
                }
                if (bundleIn.containsKey("KEY_VIDEO_ADS_ID")) {
                    adsVideoId = bundleIn.getString("KEY_VIDEO_ADS_ID");
                }
            }
        }


        // Post initialization
        logStatus("PREPARING");
        // The result arrives in onInitializationSuccess or onInitializationFailure, because this
        // fragment is passed as the listener.
        initialize(getString(R.string.TC_YOUTUBE_API_DEVELOPER_KEY),this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving while fullscreen, other than through a configuration change, drops the landscape
        // lock that onFullscreen set.
        if (fullscreen && getActivity() != null && !getActivity().isChangingConfigurations()) {
            // Auto orientation
            DeviceUtils.lockDeviceOrientation( getActivity() );
        }
        if( youTubePlayer != null ){
            // The field is cleared after release so that setFullscreen and the playlist setters
            // become no-ops afterwards.
            youTubePlayer.release();
            youTubePlayer = null;
        }
    }

    @Override
    public void onError( YouTubePlayer.ErrorReason errorReason ) {
        logStatus("ERROR");

        if( playerStateListener != null ) {
            // The error reason's text is wrapped in an Exception so that it fits the listener's
            // signature.
            playerStateListener.onPlayerError(new Exception(errorReason.toString()));
        }
    }

    @Override
    public void onFullscreen( boolean isFullScreen ) {
        // Ads mode ignores fullscreen changes completely. The fullscreen field is not updated, so
        // onConfigurationChanged and onDestroy see the old value.
        if(adsVideoMode) {
            return;
        }
        fullscreen = isFullScreen;

        if (fullscreen) {
            // Lock orientation landscape
            DeviceUtils.lockDeviceOrientationLandscape( getActivity() );
            if (fullscreenListener != null) {
                fullscreenListener.onGoToFullscreen();
            }
        }
        else {
            // Auto orientation
            DeviceUtils.lockDeviceOrientation( getActivity() );
            if (fullscreenListener != null) {
                fullscreenListener.onReturnFromFullscreen();
            }
        }

        if((!adsVideoMode) && (fullscreenListener == null)) {
            // Only a warning is logged. The orientation lock above has already been applied.
            Log.w("YouTubePlayer","PlayerControlListener.FullscreenListener not implemented");
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        Context c = getActivity();
        // If detached, this returns before initializationComplete is set, so the fragment still
        // reports an unfinished initialization.
        if( c == null ) {
            return;
        }
        logStatus("Init. Failed");
        initializationComplete = true;

        if (youTubeInitializationResult.isUserRecoverableError()) {
            // Recoverable errors get the library's own error dialog, with request code 1. All
            // other errors get a toast.
            youTubeInitializationResult.getErrorDialog(getActivity(), 1).show();
        } else {
            Toast.makeText(getActivity(), R.string.error_init_failure, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {

        // The parameter shadows the field. On an early return the player is never stored and
        // initializationComplete stays false.
        if (youTubePlayer == null || videoId == null || getActivity() == null) {
            return;
        }
        initializationComplete = true;


        // Configuration player object
        youTubePlayer.setManageAudioFocus(false);
        if (chromelessMode) {
            youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
        }
        // Minimal style is applied after chromeless, so when both flags are set the minimal style
        // wins. Ads mode always gets minimal.
        if ((adsVideoMode) || (minimalMode)) {
            youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
        }


        // Setup video sequence
        List<String> videoIdList = new ArrayList<String>();
        // With a playlist ID, the video list is left empty and unused, because the playlist calls
        // below take the ID instead.
        if((playlistId != null) && (!playlistId.isEmpty())) {
            videoIdList.clear();
        }
        else {
            // The ad goes first, then the content. Example: ad "A" and video "B" with no list give
            // ["A","B"], and startIndex 0 plays A before B.
            if (!adsVideoId.isEmpty()) {
                videoIdList.add(adsVideoId.trim());
            }
            if ((playlistVideos != null) && (!playlistVideos.isEmpty())) {
                videoIdList.addAll(playlistVideos);
            } else {
                videoIdList.add(videoId.trim());
            }
        }
        // A restored player is cued and then play() is called explicitly. A fresh player uses load
        // calls, which start playback directly.
        if (wasRestored) {
            if((playlistId != null) && (!playlistId.isEmpty())) {
                youTubePlayer.cuePlaylist(playlistId, startIndex, startMillis);
            }
            else {
                youTubePlayer.cueVideos(videoIdList, startIndex, startMillis);
            }
            youTubePlayer.play();
        }
        else {
            if((playlistId != null) && (!playlistId.isEmpty())) {
                youTubePlayer.loadPlaylist(playlistId, startIndex, startMillis);
            }
            else {
                youTubePlayer.loadVideos(videoIdList, startIndex, startMillis);
            }

        }
        logStatus("Init. Success");
        // The player is stored only after loading, so the setters cannot reach it during the calls
        // above.
        this.youTubePlayer = youTubePlayer;

        // Setup event listener
        this.youTubePlayer.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
        this.youTubePlayer.setOnFullscreenListener(this);
        this.youTubePlayer.setPlaybackEventListener(this);
        this.youTubePlayer.setPlayerStateChangeListener(this);
        this.youTubePlayer.setPlaylistEventListener(this);

        // Set fullscreen mode if device is not tablet and the current orientation is landscape
        if ((!adsVideoMode) && (!DeviceUtils.isTablet(getActivity())) && (DeviceUtils.getScreenOrientation(getActivity()).contains("landscape"))) {
            this.youTubePlayer.setFullscreen(true);
        }
    }

    @Override
    public void onLoaded(String videoId) {
    }

    @Override
    public void onLoading() { logStatus("LOADING"); }

    @Override
    public void onNext() {
        logStatus("Youtube Playlist: onNext");
        if(playlistEventListener != null) {
            playlistEventListener.onNext();
        }
    }

    @Override
    public void onAdStarted() {
    }

    @Override
    public void onPaused() {
        logStatus("PAUSED");
        // The screen may sleep while paused or stopped. onPlaying turns keep-screen-on back on.
        DeviceUtils.setKeepScreenOn(getActivity(),false);

        if( playerStateListener != null ) {
            playerStateListener.onPlayerPause();
        }
    }

    @Override
    public void onPlaying() {
        logStatus("PLAYING");
        DeviceUtils.setKeepScreenOn(getActivity(),true);

        if(playerStateListener != null){
            playerStateListener.onPlayerPlay();
        }
    }

    @Override
    public void onPlaylistEnded() {
        logStatus("Youtube Playlist: onPlaylistEnded");
        // For a playlist ID, looping re-cues from index 0 at 0 ms before play(). For a video list,
        // only play() is called.
        if((looping) && (youTubePlayer != null)){
            logStatus("Youtube Playlist: Do Loop");
            if((playlistId != null) && (!playlistId.isEmpty())) {
                youTubePlayer.cuePlaylist(playlistId, 0, 0);
            }
            youTubePlayer.play();
        }

        // Listeners are told the playlist ended even when looping restarts it.
        if(playlistEventListener != null){
            playlistEventListener.onPlaylistEnded();
        }
    }

    @Override
    public void onPrevious() {
        logStatus("Youtube Playlist: onPrevious");
        if(playlistEventListener != null) {
            playlistEventListener.onPrevious();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("KEY_VIDEO_ID", videoId);
        outState.putString("KEY_VIDEO_ADS_ID", adsVideoId);
        outState.putString("KEY_PLAYLIST_ID", playlistId);
        // Saves every field that onCreate restores. The list is copied into an ArrayList because
        // the Bundle method takes that type.
        outState.putStringArrayList("KEY_PLAYLIST_VIDEOS", new ArrayList<String>(playlistVideos));
        outState.putInt("KEY_START_INDEX", startIndex);
        outState.putInt("KEY_START_MILLIS", startMillis);
        outState.putBoolean("KEY_LOOPING", looping);
        outState.putBoolean("KEY_ADS_MODE", adsVideoMode);
        outState.putBoolean("KEY_CHROMELESS_MODE", chromelessMode);
        outState.putBoolean("KEY_MINIMAL_MODE", minimalMode);
    }

    @Override
    public void onSeekTo(int newPositionMillis) {

    }

    @Override
    public void onStopped() {
        logStatus("STOPPED");
        DeviceUtils.setKeepScreenOn(getActivity(),false);
    }

    @Override
    public void onVideoEnded() {
        logStatus("END");

        if(playerStateListener != null){
            // 4 = ended
            playerStateListener.onPlayerStateChanged(true,4);
        }
    }

    @Override
    public void onVideoStarted() { logStatus("PLAYING"); }

    /**
     * Force exit / enter fullscreen mode on device.
     *
     * @param isFullscreen enter fullscreen mode if set true
     */
    public void setFullscreen(boolean isFullscreen){
        // Does nothing in ads mode or before a player exists. The request is not remembered for
        // later.
        if(adsVideoMode) {
            return;
        }
        if(youTubePlayer == null) {
            return;
        }
        youTubePlayer.setFullscreen(isFullscreen);
    }

    /**
     * Set fullscreen listener
     *
     * @param listener listener to be notified of fullscreen changes
     */
    public void setFullscreenListener(final PlayerControlListener.FullscreenListener listener){
        // A null listener is ignored, so the previous listener cannot be cleared this way.
        if(listener == null) {
            return;
        }

        // The wrapper checks adsVideoMode each time it is called, so callbacks are dropped while
        // ads mode is on, even if it was set after registration.
        this.fullscreenListener = new PlayerControlListener.FullscreenListener() {
            @Override
            public void onGoToFullscreen() {
                if(adsVideoMode) {
                    return;
                }
                listener.onGoToFullscreen();
            }

            @Override
            public void onReturnFromFullscreen() {
                if(adsVideoMode) {
                    return;
                }
                listener.onReturnFromFullscreen();
            }
        };
    }

    /**
     * Set player mode to normal mode (Default)
     */
    public void setModeDefaultPlayerMode() {
        // The new style only reaches the player on the next initialization success, for example
        // through setVideoId.
        adsVideoMode = false;
        chromelessMode = false;
        minimalMode = false;
    }

    /**
     * Set player state listener
     *
     * @param listener listener to be notified of player state changes
     */
    public void setPlayerStateListener(final PlayerControlListener.PlayerStateListener listener){
        // A null listener is ignored, and any earlier listener stays in place.
        if(listener == null) {
            return;
        }

        // Forwards every callback except onVideoSizeChanged, which is dropped.
        this.playerStateListener = new PlayerControlListener.PlayerStateListener() {
            @Override
            public void onPlayerError(Exception error) {
                listener.onPlayerError(error);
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
            public void onPlayerStateChanged(boolean playbackState, int newState) {
                listener.onPlayerStateChanged(playbackState, newState);
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

            }
        };
    }

    /**
     * Set playlist event listener
     *
     * @param listener listener to be notified of playlist events
     */
    public void setPlaylistEventListener(final PlayerControlListener.PlaylistEventListener listener){
        if(listener == null) {
            return;
        }

        this.playlistEventListener = new PlayerControlListener.PlaylistEventListener() {
            @Override
            public void onNext() {
                listener.onNext();
            }

            @Override
            public void onPlaylistEnded() {
                listener.onPlaylistEnded();
            }

            @Override
            public void onPrevious() {
                listener.onPrevious();
            }
        };
    }

    /**
     * Set video id, new video id will be load
     *
     * @param videoId YouTube Video ID
     */
    public void setVideoId(String videoId){
        // Initialization runs again. The sequence is rebuilt from this ID only if no playlist ID
        // or video list is set.
        this.videoId = videoId;
        logStatus("PREPARING");
        initialize(getString(R.string.TC_YOUTUBE_API_DEVELOPER_KEY),this);
    }

    /**
     * Log status text that given to YouTube Player Activity
     *
     * @param status Status text to be add to list
     */
    private void logStatus(String status){
        // Status text is shown only when the hosting activity implements CommonDebugInterface.
        // Otherwise it is dropped.
        if (getActivity() instanceof CommonDebugInterface) {
            ((CommonDebugInterface) getActivity()).showDebugInfo(status);
        }
    }

    public void setPlaylistVideoID(String videoIdOrPlaylistUrl, boolean loop ){
        // Starts the playlist at the first video, at 0 ms.
        setPlaylistVideoID(videoIdOrPlaylistUrl, loop, 0, 0);
    }
    public void setPlaylistVideoID(String videoIdOrPlaylistUrl, boolean loop, final int startIndex, final int startMillis){

        // Clearing the list makes sure the playlist ID alone decides what onInitializationSuccess
        // loads.
        playlistVideos.clear(); // dont use simultaneously with setPlaylistVideos

        looping = loop;
        this.startIndex = startIndex;
        this.startMillis = startMillis;

        // The raw input is kept as the playlist ID unless a list parameter is found in a watch URL
        // below.
        playlistId = videoIdOrPlaylistUrl;
        // Sometime playlist URL contains watch, seek the playlist id out
        if( (videoIdOrPlaylistUrl !=  null) && (videoIdOrPlaylistUrl.contains("?v=")) && (videoIdOrPlaylistUrl.contains("&list=")) ){
            String URL = videoIdOrPlaylistUrl.substring(videoIdOrPlaylistUrl.indexOf("?v=")+1);
            // An odd token count makes nextToken throw. It is caught, and the playlist ID keeps
            // the last value it had before the throw.
            try {
                StringTokenizer st = new StringTokenizer(URL, "&=");
                String key = null, value;
                while (st.hasMoreTokens()) {
                    key = st.nextToken();
                    value = st.nextToken();
                    if( key.equals("list") ){
                        playlistId = value;
                    }
                }
                Log.d("YouTubePlayer", "playYoutubePlaylist: Found Playlist ID = " + playlistId);
            }catch(Exception e){
                // Ignore
            }
        }

        // Before initialization, the values are only stored for onInitializationSuccess. After it,
        // the playlist loads at once.
        if(youTubePlayer != null) {
            youTubePlayer.loadPlaylist(playlistId, this.startIndex, this.startMillis);
        }
    }

    public void setPlaylistVideos( List<String> videoIdList ){
        setPlaylistVideos(videoIdList, 0, 0);
    }
    public void setPlaylistVideos( List<String> videoIdList, final int startIndex, final int startMillis){

        // Clearing the playlist ID lets the video list take effect, and looping is switched off.
        playlistId = "";
        looping = false;
        this.startIndex = startIndex;
        this.startMillis = startMillis;

        playlistVideos.clear(); // dont use simultaneously with setPlaylistVideoID
        for(String videoUrl : videoIdList){
            if(videoUrl != null ) {
                playlistVideos.add(stripYoutubePrefixForVideoId(videoUrl));
            }
        }
        if(youTubePlayer != null) {
            // This direct load uses only the list, so no advertisement is prepended, unlike the
            // sequence built in onInitializationSuccess.
            youTubePlayer.loadVideos(playlistVideos, startIndex, startMillis);
        }
    }

    /**
     * Set UI for advertisement or similar mode (minimal style, fullscreen handling disabled)
     */
    public void setUseAdsVideoMode() {
        // Ads mode implies minimal style. It also blocks fullscreen handling in onFullscreen,
        // setFullscreen and the fullscreen listener wrapper.
        this.adsVideoMode = true;
        this.minimalMode = true;
    }

    /**
     * Set player mode with no control bar
     */
    public void setUseChromelessMode() {
        // Takes effect at the next initialization success. It is overridden if minimal or ads mode
        // is also set.
        this.chromelessMode = true;
    }

    /**
     * Set UI for minimal player style
     */
    public void setUseMinimalMode() {
        this.minimalMode = true;
    }
}
