// Stand-in for ExoPlayer r2.7 SimpleExoPlayer (not served here). It decodes nothing, but plays the
// part of a player: prepare() reads the stream on a loading thread through the media source's
// DataSource, the track selector picks tracks for the renderers, and the state goes
// BUFFERING -> READY (-> ENDED once a VOD duration has played out). The position advances with the
// clock while ready and playWhenReady. Source failures reach the listeners as
// ExoPlaybackException.createForSource. Listeners are called on the thread that built the player.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer {

    public interface VideoListener extends com.google.android.exoplayer2.video.VideoListener {
    }

    protected final Renderer[] renderers;

    private final TrackSelector trackSelector;
    private final LoadControl loadControl;
    private final Handler handler;
    private final ComponentListener componentListener = new ComponentListener();
    private final CopyOnWriteArraySet<Player.EventListener> listeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<com.google.android.exoplayer2.video.VideoListener> videoListeners =
            new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<VideoRendererEventListener> videoDebugListeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<AudioRendererEventListener> audioDebugListeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<MetadataOutput> metadataOutputs = new CopyOnWriteArraySet<>();
    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            checkEnded();
        }
    };

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean shuffleModeEnabled;
    private boolean isLoading;

    private MediaSource mediaSource;
    private Thread loadingThread;
    private int prepareCount;

    private Timeline timeline = Timeline.EMPTY;
    private Object manifest;
    private long durationUs = C.TIME_UNSET;
    private boolean isDynamic;
    private long bufferedDurationUs;
    private TrackGroupArray trackGroups = TrackGroupArray.EMPTY;
    private TrackSelectionArray trackSelections;

    private long positionMs;
    private long positionRealtimeMs;
    private boolean positionIsDefault = true;

    private Format videoFormat;
    private Format audioFormat;

    protected SimpleExoPlayer(RenderersFactory renderersFactory, TrackSelector trackSelector, LoadControl loadControl) {
        this.handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        this.renderers = renderersFactory.createRenderers(handler, componentListener, componentListener);
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
        init();
    }

    SimpleExoPlayer(Renderer[] renderers, TrackSelector trackSelector, LoadControl loadControl) {
        this.handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        this.renderers = renderers;
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
        init();
    }

    private void init() {
        for (int i = 0; i < renderers.length; i++) {
            if (renderers[i] instanceof BaseRenderer) {
                ((BaseRenderer) renderers[i]).setIndex(i);
            }
        }
        trackSelections = new TrackSelectionArray(new TrackSelection[renderers.length]);
        trackSelector.init(new TrackSelector.InvalidationListener() {
            @Override
            public void onTrackSelectionsInvalidated() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        reselectTracks();
                    }
                });
            }
        });
    }

    // Listeners.

    @Override
    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void addVideoListener(com.google.android.exoplayer2.video.VideoListener listener) {
        videoListeners.add(listener);
    }

    public void removeVideoListener(com.google.android.exoplayer2.video.VideoListener listener) {
        videoListeners.remove(listener);
    }

    /**
     * This stub keeps added outputs but never calls them. ExoPlayer passes each one the metadata
     * that its metadata renderer decodes.
     */
    public void addMetadataOutput(MetadataOutput output) {
        metadataOutputs.add(output);
    }

    public void addVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListeners.add(listener);
    }

    public void addAudioDebugListener(AudioRendererEventListener listener) {
        audioDebugListeners.add(listener);
    }

    // Playback control.

    @Override
    public void prepare(final MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        stopLoading();
        releaseSourceAndRenderers();
        this.mediaSource = mediaSource;
        if (resetPosition) {
            positionMs = 0;
            positionIsDefault = true;
        }
        positionRealtimeMs = SystemClock.elapsedRealtime();
        durationUs = C.TIME_UNSET;
        bufferedDurationUs = 0;
        // Emptying the timeline here notifies no listener. ExoPlayer reports the reset timeline to
        // listeners through onTimelineChanged.
        if (resetState) {
            timeline = Timeline.EMPTY;
            manifest = null;
        }
        trackGroups = TrackGroupArray.EMPTY;
        trackSelections = new TrackSelectionArray(new TrackSelection[renderers.length]);

        final int generation = prepareCount;
        final RendererCapabilities[] capabilities = new RendererCapabilities[renderers.length];
        for (int i = 0; i < renderers.length; i++) {
            capabilities[i] = renderers[i].getCapabilities();
        }
        final Allocator allocator = loadControl.getAllocator();
        setState(STATE_BUFFERING);
        setLoading(true);
        loadingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final MediaSource.SourceInfo info = mediaSource.prepareSource(new MediaSource.TrackChooser() {
                        @Override
                        public TrackSelectionArray onTracks(TrackGroupArray groups) throws ExoPlaybackException {
                            return trackSelector.selectTracks(capabilities, groups);
                        }
                    }, allocator);
                    post(generation, new Runnable() {
                        @Override
                        public void run() {
                            onSourcePrepared(info);
                        }
                    });
                } catch (IOException e) {
                    postError(generation, ExoPlaybackException.createForSource(e));
                } catch (ExoPlaybackException e) {
                    postError(generation, e);
                } catch (RuntimeException e) {
                    postError(generation, ExoPlaybackException.createForUnexpected(e));
                }
            }
        }, "ExoPlayer:Loader");
        loadingThread.start();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        foldPosition();
        this.playWhenReady = playWhenReady;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
        scheduleEndCheck();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setShuffleModeEnabled(boolean shuffleModeEnabled) {
        if (this.shuffleModeEnabled != shuffleModeEnabled) {
            this.shuffleModeEnabled = shuffleModeEnabled;
            for (Player.EventListener listener : listeners) {
                listener.onShuffleModeEnabledChanged(shuffleModeEnabled);
            }
        }
    }

    @Override
    public void seekTo(long positionMs) {
        seekTo(getCurrentWindowIndex(), positionMs);
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        // This stub throws IllegalArgumentException for a window out of range, and checks only
        // once a timeline exists. ExoPlayer throws IllegalSeekPositionException, and also rejects
        // a negative index on an empty timeline.
        if (!timeline.isEmpty() && (windowIndex < 0 || windowIndex >= timeline.getWindowCount())) {
            throw new IllegalArgumentException("No window " + windowIndex);
        }
        if (positionMs == C.TIME_UNSET) {
            positionIsDefault = true;
            this.positionMs = timeline.isEmpty() ? 0
                    : timeline.getWindow(0, new Timeline.Window()).getDefaultPositionMs();
        } else {
            positionIsDefault = false;
            this.positionMs = clampToDuration(Math.max(0, positionMs));
        }
        positionRealtimeMs = SystemClock.elapsedRealtime();
        if (playbackState == STATE_ENDED && this.positionMs < C.usToMs(durationUs)) {
            setState(STATE_READY);
        }
        for (Player.EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
        // Here onSeekProcessed reaches listeners at once, inside seekTo. ExoPlayer delivers it
        // later, after its playback thread has handled the seek.
        for (Player.EventListener listener : listeners) {
            listener.onSeekProcessed();
        }
        scheduleEndCheck();
    }

    @Override
    public void release() {
        stopLoading();
        releaseSourceAndRenderers();
        mediaSource = null;
        handler.removeCallbacksAndMessages(null);
        playbackState = STATE_IDLE;
        isLoading = false;
        Allocator allocator = loadControl.getAllocator();
        if (allocator instanceof DefaultAllocator) {
            ((DefaultAllocator) allocator).reset();
        }
    }

    // State queries.

    @Override
    public int getRendererType(int index) {
        return renderers[index].getTrackType();
    }

    @Override
    public TrackSelectionArray getCurrentTrackSelections() {
        return trackSelections;
    }

    public TrackGroupArray getCurrentTrackGroups() {
        return trackGroups;
    }

    public Timeline getCurrentTimeline() {
        return timeline;
    }

    public Object getCurrentManifest() {
        return manifest;
    }

    @Override
    public int getCurrentWindowIndex() {
        // This stub always returns 0, since it only ever builds a single-window timeline.
        // ExoPlayer reports the window that is actually playing.
        return 0;
    }

    @Override
    public long getDuration() {
        return C.usToMs(durationUs);
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs;
        if (playbackState == STATE_READY && playWhenReady) {
            position += SystemClock.elapsedRealtime() - positionRealtimeMs;
        }
        return clampToDuration(position);
    }

    @Override
    public long getContentPosition() {
        // No ads are played in this stub, so content position always equals the current position.
        // In ExoPlayer the two differ while an ad plays.
        return getCurrentPosition();
    }

    public long getBufferedPosition() {
        return clampToDuration(Math.max(getCurrentPosition(), C.usToMs(bufferedDurationUs)));
    }

    @Override
    public int getBufferedPercentage() {
        long durationMs = getDuration();
        // This stub gives 0 for a zero duration, where ExoPlayer reports 100. Both give 0 for an
        // unknown duration.
        if (durationMs == C.TIME_UNSET || durationMs == 0) {
            return 0;
        }
        return (int) Math.max(0, Math.min(100, getBufferedPosition() * 100 / durationMs));
    }

    public boolean isLoading() {
        return isLoading;
    }

    public Format getVideoFormat() {
        return videoFormat;
    }

    public Format getAudioFormat() {
        return audioFormat;
    }

    /** Nothing is played to an audio track here, so no session is ever opened. */
    public int getAudioSessionId() {
        return 0;
    }

    // Internals.

    private void onSourcePrepared(MediaSource.SourceInfo info) {
        loadingThread = null;
        durationUs = info.durationUs;
        isDynamic = info.isDynamic;
        bufferedDurationUs = info.bufferedDurationUs;
        manifest = info.manifest;
        timeline = Timeline.singleWindow(durationUs, info.defaultPositionUs, isDynamic);
        if (positionIsDefault) {
            positionMs = C.usToMs(info.defaultPositionUs);
            positionIsDefault = false;
        }
        positionMs = clampToDuration(positionMs);
        positionRealtimeMs = SystemClock.elapsedRealtime();
        for (Player.EventListener listener : listeners) {
            listener.onTimelineChanged(timeline, manifest, TIMELINE_CHANGE_REASON_PREPARED);
        }
        try {
            applyTrackSelections(info.trackGroups, info.trackSelections);
        } catch (ExoPlaybackException e) {
            onError(e);
            return;
        }
        setLoading(false);
        setState(STATE_READY);
        scheduleEndCheck();
    }

    private void reselectTracks() {
        if (playbackState == STATE_IDLE || playbackState == STATE_BUFFERING) {
            return;
        }
        RendererCapabilities[] capabilities = new RendererCapabilities[renderers.length];
        for (int i = 0; i < renderers.length; i++) {
            capabilities[i] = renderers[i].getCapabilities();
        }
        try {
            applyTrackSelections(trackGroups, trackSelector.selectTracks(capabilities, trackGroups));
        } catch (ExoPlaybackException e) {
            onError(e);
        }
    }

    private void applyTrackSelections(TrackGroupArray groups, TrackSelectionArray selections)
            throws ExoPlaybackException {
        trackGroups = groups;
        trackSelections = selections != null ? selections
                : new TrackSelectionArray(new TrackSelection[renderers.length]);
        for (int i = 0; i < renderers.length; i++) {
            if (!(renderers[i] instanceof BaseRenderer)) {
                continue;
            }
            BaseRenderer renderer = (BaseRenderer) renderers[i];
            TrackSelection selection = i < trackSelections.length ? trackSelections.get(i) : null;
            Format format = selection == null ? null : selection.getSelectedFormat();
            if (format == null) {
                if (renderer.isEnabled()) {
                    renderer.disable();
                    if (renderer.getTrackType() == C.TRACK_TYPE_VIDEO) {
                        videoFormat = null;
                    } else if (renderer.getTrackType() == C.TRACK_TYPE_AUDIO) {
                        audioFormat = null;
                    }
                }
            } else if (renderer.getFormat() != format) {
                renderer.enable(format);
            }
        }
        for (Player.EventListener listener : listeners) {
            listener.onTracksChanged(trackGroups, trackSelections);
        }
    }

    private void onError(ExoPlaybackException error) {
        stopLoading();
        for (Renderer renderer : renderers) {
            if (renderer instanceof BaseRenderer) {
                ((BaseRenderer) renderer).disable();
            }
        }
        foldPosition();
        setLoading(false);
        setState(STATE_IDLE);
        for (Player.EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    private void post(final int generation, final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Results of a load that was stopped or superseded are dropped.
                if (generation == prepareCount) {
                    runnable.run();
                }
            }
        });
    }

    private void postError(int generation, final ExoPlaybackException error) {
        post(generation, new Runnable() {
            @Override
            public void run() {
                onError(error);
            }
        });
    }

    private void stopLoading() {
        prepareCount++;
        if (loadingThread != null) {
            loadingThread.interrupt();
            loadingThread = null;
        }
    }

    private void releaseSourceAndRenderers() {
        for (Renderer renderer : renderers) {
            if (renderer instanceof BaseRenderer) {
                ((BaseRenderer) renderer).disable();
            }
        }
        videoFormat = null;
        audioFormat = null;
        if (mediaSource != null) {
            mediaSource.releaseSource();
        }
    }

    private void setState(int state) {
        if (playbackState == state) {
            return;
        }
        foldPosition();
        playbackState = state;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void setLoading(boolean loading) {
        if (isLoading != loading) {
            isLoading = loading;
            for (Player.EventListener listener : listeners) {
                listener.onLoadingChanged(loading);
            }
        }
    }

    private void foldPosition() {
        positionMs = getCurrentPosition();
        positionRealtimeMs = SystemClock.elapsedRealtime();
    }

    private long clampToDuration(long position) {
        return durationUs == C.TIME_UNSET ? position : Math.min(position, C.usToMs(durationUs));
    }

    private void scheduleEndCheck() {
        handler.removeCallbacks(endCheck);
        if (playbackState == STATE_READY && playWhenReady && !isDynamic && durationUs != C.TIME_UNSET) {
            handler.postDelayed(endCheck, Math.max(0, getDuration() - getCurrentPosition()));
        }
    }

    private void checkEnded() {
        if (playbackState == STATE_READY && playWhenReady && !isDynamic && durationUs != C.TIME_UNSET
                && getCurrentPosition() >= getDuration()) {
            setState(STATE_ENDED);
        } else {
            scheduleEndCheck();
        }
    }

    /** Receives the renderers' events and passes them on to the app's listeners. */
    private final class ComponentListener implements VideoRendererEventListener, AudioRendererEventListener {
        @Override
        public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs,
                                              long initializationDurationMs) {
            for (VideoRendererEventListener listener : videoDebugListeners) {
                listener.onVideoDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs);
            }
        }

        @Override
        public void onVideoInputFormatChanged(Format format) {
            videoFormat = format;
            for (VideoRendererEventListener listener : videoDebugListeners) {
                listener.onVideoInputFormatChanged(format);
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                       float pixelWidthHeightRatio) {
            for (com.google.android.exoplayer2.video.VideoListener listener : videoListeners) {
                listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
            }
            for (VideoRendererEventListener listener : videoDebugListeners) {
                listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
            }
        }

        @Override
        public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs,
                                              long initializationDurationMs) {
            for (AudioRendererEventListener listener : audioDebugListeners) {
                listener.onAudioDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs);
            }
        }

        @Override
        public void onAudioInputFormatChanged(Format format) {
            audioFormat = format;
            for (AudioRendererEventListener listener : audioDebugListeners) {
                listener.onAudioInputFormatChanged(format);
            }
        }
    }
}
