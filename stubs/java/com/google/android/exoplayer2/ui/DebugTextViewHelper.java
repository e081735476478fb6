// Stand-in for ExoPlayer r2.7 ui.DebugTextViewHelper (not served here): shows the player's state,
// position and video format in a TextView, refreshed every second while started.
package com.google.android.exoplayer2.ui;

import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public final class DebugTextViewHelper implements Runnable, Player.EventListener {
    private static final int REFRESH_INTERVAL_MS = 1000;

    private final SimpleExoPlayer player;
    private final TextView textView;
    private boolean started;

    public DebugTextViewHelper(SimpleExoPlayer player, TextView textView) {
        this.player = player;
        this.textView = textView;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        player.addListener(this);
        updateAndPost();
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        player.removeListener(this);
        if (textView != null) {
            textView.removeCallbacks(this);
        }
    }

    @Override
    public void run() {
        updateAndPost();
    }

    private void updateAndPost() {
        if (textView == null) {
            return;
        }
        String state;
        switch (player.getPlaybackState()) {
            case Player.STATE_BUFFERING: state = "buffering"; break;
            case Player.STATE_ENDED: state = "ended"; break;
            case Player.STATE_IDLE: state = "idle"; break;
            case Player.STATE_READY: state = "ready"; break;
            default: state = "unknown"; break;
        }
        StringBuilder text = new StringBuilder();
        text.append("playWhenReady:").append(player.getPlayWhenReady()).append(" playbackState:").append(state)
                .append(" window:").append(player.getCurrentWindowIndex())
                .append(" position:").append(player.getCurrentPosition() / 1000).append('s');
        // Only the video format is shown, unlike the library helper, which also adds the audio
        // format and decoder buffer counts.
        Format format = player.getVideoFormat();
        if (format != null) {
            text.append("\n").append(format.sampleMimeType).append("(id:").append(format.id).append(" r:")
                    .append(format.width).append("x").append(format.height).append(")");
        }
        textView.setText(text);
        textView.removeCallbacks(this);
        textView.postDelayed(this, REFRESH_INTERVAL_MS);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        updateAndPost();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        updateAndPost();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onSeekProcessed() {
    }
}
