// Stand-in for ExoPlayer r2.7 util.EventLogger (not served here): logs the player's, renderers' and
// sources' events to logcat under the tag "EventLogger".
package com.google.android.exoplayer2.util;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.Locale;

public class EventLogger implements Player.EventListener, MetadataOutput, AudioRendererEventListener,
        VideoRendererEventListener, MediaSourceEventListener, AdsMediaSource.EventListener,
        DefaultDrmSessionManager.EventListener {
    private static final String TAG = "EventLogger";

    private final MappingTrackSelector trackSelector;
    private final long startTimeMs;

    public EventLogger(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
        startTimeMs = SystemClock.elapsedRealtime();
    }

    private String time() {
        return String.format(Locale.US, "%.2f", (SystemClock.elapsedRealtime() - startTimeMs) / 1000f);
    }

    private static String state(int state) {
        switch (state) {
            case Player.STATE_BUFFERING: return "B";
            case Player.STATE_ENDED: return "E";
            case Player.STATE_IDLE: return "I";
            case Player.STATE_READY: return "R";
            default: return "?";
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, "loading [" + isLoading + "]");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        Log.d(TAG, "state [" + time() + ", " + playWhenReady + ", " + state(state) + "]");
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        // The repeat mode, and below it the discontinuity reason, are logged as raw ints, whereas
        // the library's logger prints their names.
        Log.d(TAG, "repeatMode [" + repeatMode + "]");
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Log.d(TAG, "shuffleModeEnabled [" + shuffleModeEnabled + "]");
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Log.d(TAG, "positionDiscontinuity [" + reason + "]");
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Log.d(TAG, "playbackParameters [speed=" + playbackParameters.speed + "]");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        if (timeline.isEmpty()) {
            Log.d(TAG, "timelineChanged [empty]");
            return;
        }
        // Only the first window's duration is logged, whereas the library's logger lists the
        // periods and windows with their durations.
        Timeline.Window window = timeline.getWindow(0, new Timeline.Window());
        Log.d(TAG, "timelineChanged [windows=" + timeline.getWindowCount() + ", duration="
                + (window.getDurationMs() == C.TIME_UNSET ? "?" : window.getDurationMs() + "ms") + "]");
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        Log.e(TAG, "playerFailed [" + time() + "]", e);
    }

    @Override
    public void onTracksChanged(TrackGroupArray ignored, TrackSelectionArray trackSelections) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            Log.d(TAG, "tracksChanged [no tracks]");
            return;
        }
        Log.d(TAG, "tracksChanged [");
        for (int r = 0; r < mappedTrackInfo.length; r++) {
            TrackGroupArray groups = mappedTrackInfo.getTrackGroups(r);
            TrackSelection selection = trackSelections.get(r);
            for (int g = 0; g < groups.length; g++) {
                for (int t = 0; t < groups.get(g).length; t++) {
                    boolean selected = selection != null && selection.getTrackGroup() == groups.get(g)
                            && selection.getSelectedIndexInTrackGroup() == t;
                    Log.d(TAG, "  renderer " + r + (selected ? " [X] " : " [ ] ")
                            + Format.toLogString(groups.get(g).getFormat(t)));
                }
            }
        }
        Log.d(TAG, "]");
    }

    @Override
    public void onSeekProcessed() {
        Log.d(TAG, "seekProcessed");
    }

    @Override
    public void onMetadata(Metadata metadata) {
        // Only the entry count is logged, whereas the library's logger also prints each entry.
        Log.d(TAG, "onMetadata [" + metadata.length() + " entries]");
    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
        Log.d(TAG, "audioDecoderInitialized [" + time() + ", " + decoderName + "]");
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
        Log.d(TAG, "audioFormatChanged [" + time() + ", " + Format.toLogString(format) + "]");
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
        Log.d(TAG, "videoDecoderInitialized [" + time() + ", " + decoderName + "]");
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
        Log.d(TAG, "videoFormatChanged [" + time() + ", " + Format.toLogString(format) + "]");
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + "]");
    }

    @Override
    public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
                              int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs,
                              long mediaEndTimeMs, long elapsedRealtimeMs) {
        // The library's logger does nothing for load start, completion and cancellation, upstream
        // discards and downstream format changes, whereas this stub logs each at verbose level.
        Log.v(TAG, "loadStarted [" + dataSpec.uri + "]");
    }

    @Override
    public void onLoadCompleted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
                                int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs,
                                long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
        Log.v(TAG, "loadCompleted [" + dataSpec.uri + ", " + bytesLoaded + " bytes, " + loadDurationMs + "ms]");
    }

    @Override
    public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
                               int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs,
                               long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
        Log.v(TAG, "loadCanceled [" + dataSpec.uri + "]");
    }

    @Override
    public void onLoadError(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
                            int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs,
                            long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded,
                            IOException error, boolean wasCanceled) {
        Log.e(TAG, "internalError [" + time() + ", loadError " + dataSpec.uri + "]", error);
    }

    @Override
    public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs) {
        Log.v(TAG, "upstreamDiscarded [" + trackType + "]");
    }

    @Override
    public void onDownstreamFormatChanged(int trackType, Format trackFormat, int trackSelectionReason,
                                          Object trackSelectionData, long mediaTimeMs) {
        Log.v(TAG, "downstreamFormatChanged [" + Format.toLogString(trackFormat) + "]");
    }
}
