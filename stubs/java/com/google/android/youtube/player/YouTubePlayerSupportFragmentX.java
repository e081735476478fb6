// Stand-in for YouTubePlayerSupportFragmentX (an androidx build of the YouTube Android Player API's
// support fragment; never published on a Maven registry). initialize() reports success with a
// YouTubePlayer that keeps its own state (videos, index, clock position, play/pause, fullscreen)
// and calls its listeners on the main thread. No video is fetched or shown: the fragment's view is
// a dark frame with the player's state as text.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerSupportFragmentX extends Fragment implements YouTubePlayer.Provider {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private StandInPlayer player;
    private TextView stateView;
    private boolean restored;

    public YouTubePlayerSupportFragmentX() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        restored = savedInstanceState != null;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(developerKey)) {
                    listener.onInitializationFailure(YouTubePlayerSupportFragmentX.this,
                            YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
                    return;
                }
                if (player != null) {
                    player.release();
                }
                player = new StandInPlayer();
                listener.onInitializationSuccess(YouTubePlayerSupportFragmentX.this, player, restored);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setBackgroundColor(Color.BLACK);
        stateView = new TextView(inflater.getContext());
        stateView.setTextColor(Color.WHITE);
        stateView.setGravity(Gravity.CENTER);
        frame.addView(stateView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        showState();
        return frame;
    }

    @Override
    public void onDestroyView() {
        stateView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    private void showState() {
        if (stateView == null) {
            return;
        }
        if (player == null || player.released) {
            stateView.setText("YouTube");
        } else {
            String videoId = player.currentVideoId();
            stateView.setText("YouTube " + (videoId == null ? "" : videoId) + " " + (player.playing ? "\u25B6" : "\u2016"));
        }
    }

    private final class StandInPlayer implements YouTubePlayer {
        private final List<String> videoIds = new ArrayList<>();
        private String playlistId;
        private int index;
        private boolean playing;
        private boolean released;
        private boolean fullscreen;
        private long positionMs;
        private long positionRealtimeMs;
        private OnFullscreenListener fullscreenListener;
        private PlaylistEventListener playlistEventListener;
        private PlayerStateChangeListener stateChangeListener;
        private PlaybackEventListener playbackEventListener;

        private void checkNotReleased() {
            if (released) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
        }

        private String currentVideoId() {
            // With a playlist, its id is reported as the current video and the index picks nothing
            // in it; the library loads the playlist's own videos in turn.
            if (playlistId != null) {
                return playlistId;
            }
            return index < videoIds.size() ? videoIds.get(index) : null;
        }

        /** Listener calls come after the current call returns, as from the real player's service. */
        private void later(Runnable runnable) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!released) {
                        runnable.run();
                        showState();
                    }
                }
            });
        }

        /**
         * No video ever ends in this stub: onVideoEnded, onAdStarted and the playlist listener's
         * callbacks are never made, and the clock runs on past any length; the library makes these
         * calls as playback proceeds.
         */
        private void setVideos(List<String> ids, String playlist, int startIndex, int timeMillis, final boolean start) {
            checkNotReleased();
            videoIds.clear();
            if (ids != null) {
                videoIds.addAll(ids);
            }
            playlistId = playlist;
            index = Math.max(0, startIndex);
            positionMs = Math.max(0, timeMillis);
            positionRealtimeMs = SystemClock.elapsedRealtime();
            playing = false;
            final String videoId = currentVideoId();
            later(new Runnable() {
                @Override
                public void run() {
                    if (stateChangeListener != null) {
                        stateChangeListener.onLoading();
                    }
                    if (videoId == null || videoId.trim().isEmpty()) {
                        if (stateChangeListener != null) {
                            stateChangeListener.onError(playlistId == null && videoIds.isEmpty()
                                    ? ErrorReason.EMPTY_PLAYLIST : ErrorReason.NOT_PLAYABLE);
                        }
                        return;
                    }
                    if (stateChangeListener != null) {
                        stateChangeListener.onLoaded(videoId);
                    }
                    if (start) {
                        startPlaying();
                        if (stateChangeListener != null) {
                            stateChangeListener.onVideoStarted();
                        }
                    }
                }
            });
        }

        private void startPlaying() {
            if (playing) {
                return;
            }
            positionRealtimeMs = SystemClock.elapsedRealtime();
            playing = true;
            if (playbackEventListener != null) {
                playbackEventListener.onPlaying();
            }
        }

        @Override
        public void release() {
            if (!released) {
                playing = false;
                released = true;
                showState();
            }
        }

        @Override
        public void cueVideos(List<String> videoIds, int startIndex, int timeMillis) {
            setVideos(videoIds, null, startIndex, timeMillis, false);
        }

        @Override
        public void loadVideos(List<String> videoIds, int startIndex, int timeMillis) {
            setVideos(videoIds, null, startIndex, timeMillis, true);
        }

        @Override
        public void cuePlaylist(String playlistId, int startIndex, int timeMillis) {
            setVideos(null, playlistId, startIndex, timeMillis, false);
        }

        @Override
        public void loadPlaylist(String playlistId, int startIndex, int timeMillis) {
            setVideos(null, playlistId, startIndex, timeMillis, true);
        }

        @Override
        public void play() {
            checkNotReleased();
            later(new Runnable() {
                @Override
                public void run() {
                    if (currentVideoId() != null) {
                        startPlaying();
                    }
                }
            });
        }

        @Override
        public void pause() {
            checkNotReleased();
            if (!playing) {
                return;
            }
            positionMs = getCurrentTimeMillis();
            playing = false;
            later(new Runnable() {
                @Override
                public void run() {
                    if (playbackEventListener != null) {
                        playbackEventListener.onPaused();
                    }
                }
            });
        }

        @Override
        public boolean isPlaying() {
            checkNotReleased();
            return playing;
        }

        @Override
        public void seekToMillis(final int milliSeconds) {
            checkNotReleased();
            positionMs = Math.max(0, milliSeconds);
            positionRealtimeMs = SystemClock.elapsedRealtime();
            later(new Runnable() {
                @Override
                public void run() {
                    if (playbackEventListener != null) {
                        playbackEventListener.onSeekTo(milliSeconds);
                    }
                }
            });
        }

        @Override
        public int getCurrentTimeMillis() {
            checkNotReleased();
            long position = positionMs;
            if (playing) {
                position += SystemClock.elapsedRealtime() - positionRealtimeMs;
            }
            return (int) position;
        }

        /** The length of a video is only known to YouTube's servers; 0 means unknown. */
        @Override
        public int getDurationMillis() {
            checkNotReleased();
            return 0;
        }

        @Override
        public void setFullscreen(final boolean fullscreen) {
            checkNotReleased();
            if (this.fullscreen == fullscreen) {
                return;
            }
            this.fullscreen = fullscreen;
            later(new Runnable() {
                @Override
                public void run() {
                    if (fullscreenListener != null) {
                        fullscreenListener.onFullscreen(fullscreen);
                    }
                }
            });
        }

        /**
         * Control flags, audio focus and player style are accepted and ignored in this stub; the
         * library applies them to fullscreen handling, audio focus and the player's controls.
         */
        @Override
        public void setFullscreenControlFlags(int controlFlags) {
            checkNotReleased();
        }

        @Override
        public void setManageAudioFocus(boolean manageAudioFocus) {
            checkNotReleased();
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
            checkNotReleased();
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        @Override
        public void setPlaylistEventListener(PlaylistEventListener listener) {
            playlistEventListener = listener;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateChangeListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackEventListener = listener;
        }
    }
}
