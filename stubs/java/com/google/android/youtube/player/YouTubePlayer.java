// Stand-in for the YouTube Android Player API's YouTubePlayer (com.google.android.youtube.player,
// never published on a Maven registry): the player interface and its listener types.
package com.google.android.youtube.player;

import java.util.List;

/**
 * Declares fewer methods than the library's player, which also has e.g. cueVideo, loadVideo, next
 * and previous.
 */
public interface YouTubePlayer {
    int FULLSCREEN_FLAG_CONTROL_ORIENTATION = 1;
    int FULLSCREEN_FLAG_CONTROL_SYSTEM_UI = 2;
    int FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE = 4;
    int FULLSCREEN_FLAG_CUSTOM_LAYOUT = 8;

    enum PlayerStyle {
        DEFAULT, MINIMAL, CHROMELESS
    }

    /**
     * Holds only four of the library's error reasons; the library has more, such as NETWORK_ERROR
     * and AUTOPLAY_DISABLED.
     */
    enum ErrorReason {
        EMPTY_PLAYLIST, NOT_PLAYABLE, INTERNAL_ERROR, UNKNOWN
    }

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }

    interface PlaylistEventListener {
        void onPrevious();

        void onNext();

        void onPlaylistEnded();
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    void release();

    void cueVideos(List<String> videoIds, int startIndex, int timeMillis);

    void loadVideos(List<String> videoIds, int startIndex, int timeMillis);

    void cuePlaylist(String playlistId, int startIndex, int timeMillis);

    void loadPlaylist(String playlistId, int startIndex, int timeMillis);

    void play();

    void pause();

    boolean isPlaying();

    void seekToMillis(int milliSeconds);

    int getCurrentTimeMillis();

    int getDurationMillis();

    void setFullscreen(boolean fullscreen);

    void setFullscreenControlFlags(int controlFlags);

    void setManageAudioFocus(boolean manageAudioFocus);

    void setPlayerStyle(PlayerStyle style);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void setPlaylistEventListener(PlaylistEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);
}
