package net.evvotec.lib.media.exoplayer2;

import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.chunk.MediaChunk;
import com.google.android.exoplayer2.trackselection.BaseTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.util.Assertions;

import java.util.List;

/**
 * Adaptive selection with an optional bitrate cap and a sticky mode. BaseTrackSelection orders
 * tracks by decreasing bitrate, so index 0 is the highest bitrate and higher indices are lower.
 */
public class TCAdaptiveTrackSelection extends BaseTrackSelection {
    public static final int DEFAULT_MAX_INITIAL_BITRATE = 500000;
    public static final int DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_MS = 5000;
    public static final int DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_MS = 15000;
    public static final int DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS = 15000;
    public static final float DEFAULT_BANDWIDTH_FRACTION = 0.75f;
    public static final float DEFAULT_BUFFERED_FRACTION_TO_LIVE_EDGE_FOR_QUALITY_INCREASE = 0.75f;

    public static final String TAG = "TCAdaptiveTrack";

    private final BandwidthMeter bandwidthMeter;
    private final int initialBitrate;
    private final float bandwidthFraction;

    private final long maxDurationForQualityDecreaseUs;
    private final long minDurationForQualityIncreaseUs;
    private final long minTimeToRetainUs;
    private final float bufferedFractionToLiveEdge;

    private int lastSelectionReason;
    private int selectedTrackIndex;

    // cap bitrate to this value so that it never exceeds this value, flag to assume fix media bitrate is used
    private boolean stickySelection = false;
    /**
     * 0 means no cap. Values below 2048 are read as a resolution and turned into a bitrate in the
     * constructor.
     */
    private long bitrateCap = 0;

    // threshold to switch between 360p bitrate and 480p, if the media bitrate is not specified
    private long lowBitrateThreshold = 800000L;
    private long highBitrateThreshold = 1500000L;

    public TCAdaptiveTrackSelection(TrackGroup group, int[] tracks,
                                      BandwidthMeter bandwidthMeter, boolean fixBitrate, long bitrateCap) {
        this(group, tracks, bandwidthMeter, DEFAULT_MAX_INITIAL_BITRATE,
            DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_MS, DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_MS,
            DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS, DEFAULT_BANDWIDTH_FRACTION,
            DEFAULT_BUFFERED_FRACTION_TO_LIVE_EDGE_FOR_QUALITY_INCREASE, fixBitrate, bitrateCap);
    }

    public TCAdaptiveTrackSelection(TrackGroup group, int[] tracks, BandwidthMeter bandwidthMeter,
                                     int initialBitrate, long maxDurationForQualityDecreaseMs,
                                     long minDurationForQualityIncreaseMs, long minDurationToRetainAfterDiscardMs,
                                     float bandwidthFraction, float bufferedFractionToLiveEdgeForQualityIncrease, boolean fixBitrate, long bitrateCap) {
        super(group, tracks);
        this.bandwidthMeter = bandwidthMeter;
        this.initialBitrate = initialBitrate;
        this.maxDurationForQualityDecreaseUs = maxDurationForQualityDecreaseMs * 1000L;
        this.minDurationForQualityIncreaseUs = minDurationForQualityIncreaseMs * 1000L;
        this.minTimeToRetainUs = minDurationToRetainAfterDiscardMs * 1000L;
        this.bandwidthFraction = bandwidthFraction;
        this.bufferedFractionToLiveEdge = bufferedFractionToLiveEdgeForQualityIncrease;
        this.stickySelection = fixBitrate;
        this.bitrateCap = bitrateCap;
        // Long.MIN_VALUE makes selectIndexForBitrate ignore blacklisting. At this point
        // selectedTrackIndex is still 0, so none of its "keep previous index" shortcuts fire. The
        // thresholds still hold their default values.
        selectedTrackIndex = determineIdealIndex(Long.MIN_VALUE);
        lastSelectionReason = C.SELECTION_REASON_INITIAL;

        // try to dynamically choose between 360p, 480p and 720p by selecting close bitrate of resolution
        long sdBitrate = getBitrateForResolution(360);
        if (sdBitrate > 360) lowBitrateThreshold = sdBitrate;
        long hdBitrate = getBitrateForResolution(480);
        if (hdBitrate > 480) highBitrateThreshold = hdBitrate;

        // also change resolution capping to bitrate
        if (this.bitrateCap < 2048) this.bitrateCap = getBitrateForResolution(this.bitrateCap);

        // force a better track selection at range up to 720p, if capping is less than highBitrateThreshold
        if (stickySelection || (this.bitrateCap != 0 && this.bitrateCap <= highBitrateThreshold)) {
            final long bitrateEstimate = bandwidthMeter.getBitrateEstimate();
            // The first pick above was made before the cap was set or converted, so it is dropped
            // to let the "keep previous index" shortcuts pass and the pick below use the cap.
            selectedTrackIndex = 0;
            if (stickySelection) {
                if (this.bitrateCap == 0) this.bitrateCap = highBitrateThreshold;
                selectedTrackIndex = selectIndexForBitrate(Long.MIN_VALUE, this.bitrateCap);
            } else {
                if (bitrateEstimate == BandwidthMeter.NO_ESTIMATE) {
                    selectedTrackIndex = selectIndexForBitrate(Long.MIN_VALUE, this.bitrateCap);
                } else {
                    selectedTrackIndex = selectIndexForBitrate(Long.MIN_VALUE, Math.min(bitrateEstimate, this.bitrateCap));
                }
            }
        }
    }

    @Override
    public void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs) {
        long nowMs = SystemClock.elapsedRealtime();

        int currentSelectedIndex = selectedTrackIndex;
        selectedTrackIndex = determineIdealIndex(nowMs);
        if (selectedTrackIndex == currentSelectedIndex) {
            return;
        }

        // A blacklisted current track is left at once, whatever the buffer holds.
        if (!isBlacklisted(currentSelectedIndex, nowMs)) {
            // Current selected track is not blacklisted.
            Format currentFormat = getFormat(currentSelectedIndex);
            Format selectedFormat = getFormat(selectedTrackIndex);
            if (selectedFormat.bitrate > currentFormat.bitrate
                && bufferedDurationUs < getBufferedDurationThreshold(availableDurationUs)) {
                // The selected track is a higher quality, but we have insufficient buffer to
                // safely switch up. Defer switching up for now.
                selectedTrackIndex = currentSelectedIndex;
            } else if (selectedFormat.bitrate < currentFormat.bitrate
                && bufferedDurationUs >= minDurationForQualityIncreaseUs) {
                // The selected track is a lower quality, but we have sufficient buffer to defer
                // switching down for now.
                selectedTrackIndex = currentSelectedIndex;
            }
        }
        // The reason changes only on an actual switch, so SELECTION_REASON_INITIAL stays until the
        // first one.
        if (selectedTrackIndex != currentSelectedIndex) lastSelectionReason = C.SELECTION_REASON_ADAPTIVE;
    }

    @Override
    public int evaluateQueueSize(long playbackPositionUs, List<? extends MediaChunk> queue) {
        // The return value is how many queued chunks to keep; an empty queue keeps none.
        if (queue.isEmpty()) return 0;
        int queueSize = queue.size();

        // Buffer is measured to the end of the last chunk. If it is shorter than
        // minTimeToRetainUs, every chunk is kept.
        long bufferedDurationUs = queue.get(queueSize - 1).endTimeUs - playbackPositionUs;
        if (bufferedDurationUs < minTimeToRetainUs) {
            return queueSize;
        }

        // If we adopt a new higher quality ABR seems to be trying to do
        // Then we should discard current chunks have lower quality + lower resolution
        Format idealFormat = getFormat(determineIdealIndex(SystemClock.elapsedRealtime()));
        for (int i = 0; i < queueSize; i++) {
            MediaChunk chunk = queue.get(i);
            Format format = chunk.trackFormat;
            // Only a chunk starting at least minTimeToRetainUs ahead can be discarded. It also
            // needs a known size below 1280x720, and a lower bitrate and height than the ideal
            // format. The first match cuts the queue there, keeping the chunks before it.
            if (chunk.startTimeUs - playbackPositionUs >= minTimeToRetainUs && format.bitrate < idealFormat.bitrate) {
                if (format.height != Format.NO_VALUE && format.height < 720 &&
                    format.width != Format.NO_VALUE && format.width < 1280 &&
                    format.height < idealFormat.height) {
                    return i;
                }
            }
        }

        return queueSize;
    }

    @Override
    public int getSelectedIndex() {
        return selectedTrackIndex;
    }

    @Override
    public int getSelectionReason() {
        return lastSelectionReason;
    }

    @Override
    public Object getSelectionData() {
        return null;
    }

    /**
     * bandwidthFraction applies only to a real estimate, e.g. 2,000,000 * 0.75 = 1,500,000, then
     * clamped to bitrateCap. With no estimate, initialBitrate is used as is.
     */
    private int determineIdealIndex(long nowMs) {
        long availableBitrate = bandwidthMeter.getBitrateEstimate();
        long allocatableBitrate;
        if (availableBitrate != BandwidthMeter.NO_ESTIMATE) {
            allocatableBitrate = (long) (availableBitrate * bandwidthFraction);
        } else {
            allocatableBitrate = initialBitrate;
        }

        // limit available bitrate to allocatableBitrate
        if (bitrateCap != 0) allocatableBitrate = Math.min(allocatableBitrate, bitrateCap);
        return selectIndexForBitrate(nowMs, allocatableBitrate);
    }

    // by-pass network bandwidth and select index for specified bitrate
    private int selectIndexForBitrate(long nowMs, long bitrate) {
        // In sticky mode, once an index above 0 is chosen it is returned unchanged while it is not
        // blacklisted. Index 0 and a blacklisted index are re-evaluated.
        if (stickySelection && selectedTrackIndex > 0 && !isBlacklisted(selectedTrackIndex, nowMs)) return selectedTrackIndex;
        if (bitrateCap != 0) {
            // A cap between 2048 and lowBitrateThreshold likewise keeps any index above 0 that is
            // not blacklisted.
            if (bitrateCap > 2048 && bitrateCap <= lowBitrateThreshold && selectedTrackIndex > 0 && !isBlacklisted(selectedTrackIndex, nowMs))
                return selectedTrackIndex; // use previously selected resolution
            else bitrate = Math.min(bitrate, bitrateCap);
        }

        int lowestBitrateIndex = 0;
        // Returns the first non-blacklisted track whose bitrate fits, or else the last
        // non-blacklisted one, which has the lowest bitrate. Returns 0 if every track is
        // blacklisted.
        for (int i = 0; i < length; i++) {
            if (nowMs == Long.MIN_VALUE || !isBlacklisted(i, nowMs)) {
                Format format = getFormat(i);
                if (format.bitrate <= bitrate) return i;
                lowestBitrateIndex = i;
            }
        }
        return lowestBitrateIndex;
    }

    /* try to calculate bitrate for given resolution: the bitrate of the first non-blacklisted track
     * whose shorter side fits the resolution, else the bitrate of the last non-blacklisted track.
     */
    private long getBitrateForResolution(long resolution) {
        // 0 means "no cap" and passes through unchanged.
        if (resolution == 0) return 0;
        if (length == 0) return resolution;

        final long nowMs = SystemClock.elapsedRealtime();
        int lastBitrate = -1;
        for (int i = 0; i < length; i++) {
            Format format = getFormat(i);
            // Uses the shorter side so portrait and landscape compare alike, e.g. 1280x720 gives
            // 720.
            long videoResolution = format.width < format.height ? format.width : format.height;

            if (!isBlacklisted(i, nowMs)) {
                if (videoResolution <= resolution) {
                    return format.bitrate;
                }
                lastBitrate = format.bitrate;
            }
        }
        // Asserts that at least one track was not blacklisted.
        Assertions.checkState(lastBitrate != -1);
        return lastBitrate;
    }

    private long getBufferedDurationThreshold(long availableDurationUs) {
        // Unknown or long availability uses the maximum. Otherwise it uses a fraction, e.g. 10 s
        // available * 0.75 = 7.5 s.
        return availableDurationUs == C.TIME_UNSET || availableDurationUs > maxDurationForQualityDecreaseUs
            ? maxDurationForQualityDecreaseUs : (long) (availableDurationUs * bufferedFractionToLiveEdge);
    }

    /**
     * Holds durations in ms; the selection converts them to us.
     */
    public static final class Factory implements TrackSelection.Factory {
        private final BandwidthMeter bandwidthMeter;
        private final int initialBitrate;
        private final int maxDurationForQualityDecreaseMs;
        private final int minDurationForQualityIncreaseMs;
        private final int minDurationToRetainAfterDiscardMs;
        private final float bandwidthFraction;
        private final float bufferedFractionToLiveEdge;
        private final boolean stickySelection;
        private final long bitrateCap;

        public Factory(BandwidthMeter bandwidthMeter) {
            // Defaults: not sticky, and a cap of 0, meaning uncapped.
            this(bandwidthMeter, DEFAULT_MAX_INITIAL_BITRATE, DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_MS,
                DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_MS, DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS,
                DEFAULT_BANDWIDTH_FRACTION, DEFAULT_BUFFERED_FRACTION_TO_LIVE_EDGE_FOR_QUALITY_INCREASE, false, 0);
        }

        public Factory(BandwidthMeter bandwidthMeter, boolean fixBitrate, long bitrateCap) {
            this(bandwidthMeter, DEFAULT_MAX_INITIAL_BITRATE, DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_MS,
                DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_MS, DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS,
                DEFAULT_BANDWIDTH_FRACTION, DEFAULT_BUFFERED_FRACTION_TO_LIVE_EDGE_FOR_QUALITY_INCREASE, fixBitrate, bitrateCap);
        }

        public Factory(BandwidthMeter bandwidthMeter, int initialBitrate, int maxDurationForQualityDecreaseMs,
                       int minDurationForQualityIncreaseMs, int minDurationToRetainAfterDiscardMs,
                       float bandwidthFraction, float bufferedFractionToLiveEdge, boolean fixBitrate, long bitrateCap) {
            this.bandwidthMeter = bandwidthMeter;
            this.initialBitrate = initialBitrate;
            this.maxDurationForQualityDecreaseMs = maxDurationForQualityDecreaseMs;
            this.minDurationForQualityIncreaseMs = minDurationForQualityIncreaseMs;
            this.minDurationToRetainAfterDiscardMs = minDurationToRetainAfterDiscardMs;
            this.bandwidthFraction = bandwidthFraction;
            this.bufferedFractionToLiveEdge = bufferedFractionToLiveEdge;
            this.stickySelection = fixBitrate;
            this.bitrateCap = bitrateCap;
        }

        @Override
        public TCAdaptiveTrackSelection createTrackSelection(TrackGroup group, int... tracks) {
            return new TCAdaptiveTrackSelection(group, tracks, bandwidthMeter, initialBitrate,
                maxDurationForQualityDecreaseMs, minDurationForQualityIncreaseMs, minDurationToRetainAfterDiscardMs,
                bandwidthFraction, bufferedFractionToLiveEdge, stickySelection, bitrateCap);
        }
    }
}
