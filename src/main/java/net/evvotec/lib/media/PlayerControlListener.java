package net.evvotec.lib.media;

import android.view.KeyEvent;

/**
 * MediaPlayer('s controller) Listener. Container of all event listener that MediaPlayer may uses.
 *
 * Event Listeners in MediaPlayer library uses (so far) :
 *
 * - PlayerPrevNextListener
 * - PlayerBackwardForwardListener
 * - FullscreenListener
 * - KeyDownListener
 * - UIControlListener            : Catch Event when controller visibility is changed
 * - PlayerStateListener          : Everything about state transition of player
 * - PlaylistEventListener
 * - RemoteListener
 * - CommentListener
 * - EpgListener
 * - ShareListener
 *
 */
public class PlayerControlListener {

    /**
     * Player Backward 10 mins. & Forward 10 mins.  /Listener
     */
    public interface PlayerBackwardForwardListener {
        /**
         * Called for the 10-minute skip backward and forward controls.
         */
        void onControlBackward10Mins();
        void onControlForward10Mins();
    }


    /**
     * Player Prev & Next /Listener
     */
    public interface PlayerPrevNextListener {
        void onControlNext();
        void onControlPrev();
    }


    /**
     * Fullscreen toggle state /Listener
     */
    public interface FullscreenListener {
        void onGoToFullscreen();
        void onReturnFromFullscreen();
    }


    /**
     * Key down hook /Listener
     */
    public interface KeyDownListener {
        /**
         * Receives key-down events passed on from the hosting activity.
         */
        boolean onActivityKeyDown(int keyCode, KeyEvent event);
    }


    /**
     * UI Listener for UI state change / Listener
     */
    public interface UIControlListener {
        /**
         * Called when the controller bar's visibility changes or the player screen is touched.
         */
        void onHideControlBar();
        void onShowControlBar();
        void onTouchPlayerScreen();
    }


    /**
     * Media Player's State Listener / Listener
     */
    public interface PlayerStateListener {
        /**
         * From the YouTube fragment, playWhenReady is always true and playbackState is 2 for
         * buffering, 3 for playing and 4 for ended.
         */
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
        void onPlayerError(Exception error);

        // Player control actions
        void onPlayerPlay();
        void onPlayerPause();

        // Others
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }


    /**
     * Playlist Event Listener / Listener
     */
    public interface PlaylistEventListener {
        /**
         * The YouTube fragment forwards its playlist next, previous and end events here.
         */
        void onNext();
        void onPlaylistEnded();
        void onPrevious();
    }

    /**
     * Playlistcontrolling RemoteListener /Listener
     */
    public interface RemoteListener {
        void onRemoteClicked();
    }

    /**
     * Playlistcontrolling Comment Listener /Listener
     */
    public interface CommentListener {
        void onCommentClicked();
    }

    /**
     * Playlistcontrolling EPG Listener /Listener
     */
    public interface EpgListener {
        void onGotoEpg();
    }

    /**
     * Playlistcontrolling Share /Listener
     */
    public interface ShareListener {
        void onShare();
    }
}
