/*
 * Extends the library's event logger so that, on top of its own logging, it remembers the latest
 * audio and video decoder kind and input format for callers to read, and logs those events against
 * a clock started at construction. Each decoder or format callback first lets the base class log,
 * then overwrites the matching field, then writes its own debug line. The getters return whatever
 * the last callback stored.
 */
package net.evvotec.lib.media.exoplayer2;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.text.NumberFormat;
import java.util.Locale;

public class EventLogger extends com.google.android.exoplayer2.util.EventLogger {
    /**
     * Shared formatter for session times: seconds with exactly two decimals, a US locale so the
     * separator is a dot, and no grouping, so 1234.5 s prints as "1234.50".
     */
    private static final NumberFormat timeFormat;

    static {
        timeFormat = NumberFormat.getInstance(Locale.US);
        timeFormat.setMinimumFractionDigits(2);
        timeFormat.setMaximumFractionDigits(2);
        timeFormat.setGroupingUsed(false);
    }

    /**
     * Decoder kinds hold -1 until the first decoder is initialized, then 1 for a decoder whose
     * name contains "FFmpeg" and 0 for any other.
     */
    private int currentAudioDecoderType = -1;
    private int currentVideoDecoderType = -1;
    /**
     * Formats stay null until the first input format change for that track type.
     */
    private Format currentAudioFormat = null;
    private Format currentVideoFormat = null;

    /**
     * Start of the session clock against which every timestamp in this class's own log lines is
     * measured.
     */
    private final long sessionStartTimeMs;

    public EventLogger(MappingTrackSelector trackSelector) {
        super(trackSelector);
        sessionStartTimeMs = SystemClock.elapsedRealtime();
    }

    /**
     * Milliseconds since construction as seconds, for example 1500 ms gives "1.50".
     */
    private String getSessionTimeString() {
        return getTimeString(SystemClock.elapsedRealtime() - sessionStartTimeMs);
    }

    /**
     * C.TIME_UNSET is shown as "?" instead of being divided into a meaningless number of seconds.
     */
    private static String getTimeString(long timeMs) {
        return timeMs == C.TIME_UNSET ? "?" : timeFormat.format((float) timeMs / 1000);
    }

    public int getCurrentAudioDecoderType() {
        return currentAudioDecoderType;
    }

    public Format getCurrentAudioFormat() {
        return currentAudioFormat;
    }

    public int getCurrentVideoDecoderType() {
        return currentVideoDecoderType;
    }

    public Format getCurrentVideoFormat() {
        return currentVideoFormat;
    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        super.onAudioDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs);
        // The kind is derived only from the decoder name, so a renderer whose name lacks "FFmpeg"
        // counts as 0.
        currentAudioDecoderType = decoderName.contains("FFmpeg") ? 1 : 0;
        Log.d("EventLogger", "audioDecoderInitialized [" + this.getSessionTimeString() + ", " + decoderName + "]");
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
        super.onAudioInputFormatChanged(format);
        currentAudioFormat = format;
        Log.d("EventLogger", "audioFormatChanged [" + this.getSessionTimeString() + ", " + Format.toLogString(format) + "]");
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        super.onVideoDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs);
        currentVideoDecoderType = decoderName.contains("FFmpeg") ? 1 : 0;
        Log.d("EventLogger", "videoDecoderInitialized [" + this.getSessionTimeString() + ", " + decoderName + "]");
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
        super.onVideoInputFormatChanged(format);
        currentVideoFormat = format;
        Log.d("EventLogger", "videoFormatChanged [" + this.getSessionTimeString() + ", " + Format.toLogString(format) + ", pixelRatio = " + format.pixelWidthHeightRatio + "]");
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        super.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        // Unlike the other lines, this one carries no session time, only the size, rotation and
        // pixel ratio.
        Log.d("EventLogger", "videoSizeChanged [" + width + ", " + height + ", rotationDegree = " + unappliedRotationDegrees + ", pixelRatio = " + pixelWidthHeightRatio + "]");
    }
}
