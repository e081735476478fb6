/*
 * Plugs FFmpeg into ExoPlayer as a video renderer. getDecoderType maps a MIME type to a decoder
 * type, and supportsFormat uses that mapping plus FFmpegLibrary.isAvailable to accept or refuse
 * tracks. onEnabled builds the decoder and posts its start-up events to the listener, and
 * onDisabled releases it. The decoder field is the only state that changes: it is set on enable
 * and cleared on disable.
 */
package net.evvotec.lib.media.exoplayer2.ext.ffmpeg3;

import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

/**
 * Video renderer decoding H.264, MPEG-4 and MPEG-2 with FFmpeg. The decoder is created when the
 * renderer is enabled with a format and released when it is disabled.
 */
public class FFmpegVideoRenderer extends BaseRenderer {

    /**
     * Eight input buffers and eight output buffers are handed to the decoder.
     */
    private static final int NUM_INPUT_BUFFERS = 8;
    private static final int NUM_OUTPUT_BUFFERS = 8;
    /**
     * The starting input buffer size, 768 × 1024 = 786432.
     */
    private static final int INITIAL_INPUT_BUFFER_SIZE = 768 * 1024;

    private final boolean scaleToFit;
    private final long allowedJoiningTimeMs;
    /**
     * Events are posted only when both the handler and the listener are non-null.
     */
    private final Handler eventHandler;
    private final VideoRendererEventListener eventListener;
    private final int maxDroppedFramesToNotify;

    /**
     * Null before onEnabled and after onDisabled.
     */
    private FFmpegDecoder decoder;

    public FFmpegVideoRenderer(boolean scaleToFit, long allowedJoiningTimeMs, Handler eventHandler,
                               VideoRendererEventListener eventListener, int maxDroppedFramesToNotify) {
        super(C.TRACK_TYPE_VIDEO);
        this.scaleToFit = scaleToFit;
        this.allowedJoiningTimeMs = allowedJoiningTimeMs;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.maxDroppedFramesToNotify = maxDroppedFramesToNotify;
    }

    /**
     * The constants are the receivers of equals, so a null MIME type falls through to
     * DECODER_TYPE_UNKNOWN instead of throwing.
     */
    private static int getDecoderType(String mimeType) {
        if (MimeTypes.VIDEO_H264.equals(mimeType)) {
            return FFmpegDecoder.DECODER_TYPE_H264;
        } else if (MimeTypes.VIDEO_MP4V.equals(mimeType)) {
            return FFmpegDecoder.DECODER_TYPE_MPEG4;
        } else if (MimeTypes.VIDEO_MPEG2.equals(mimeType)) {
            return FFmpegDecoder.DECODER_TYPE_MPEG2;
        }
        return FFmpegDecoder.DECODER_TYPE_UNKNOWN;
    }

    @Override
    public int supportsFormat(Format format) {
        // A non-video track is refused outright. So is every track when the native library is not
        // available.
        if (!MimeTypes.isVideo(format.sampleMimeType) || !FFmpegLibrary.isAvailable()) {
            return FORMAT_UNSUPPORTED_TYPE;
        }
        // Video outside the three mapped types, for example VP9, gets FORMAT_UNSUPPORTED_SUBTYPE.
        if (getDecoderType(format.sampleMimeType) == FFmpegDecoder.DECODER_TYPE_UNKNOWN) {
            return FORMAT_UNSUPPORTED_SUBTYPE;
        }
        // ADAPTIVE_SEAMLESS tells ExoPlayer the renderer can switch formats within the track
        // without a break.
        return FORMAT_HANDLED | ADAPTIVE_SEAMLESS;
    }

    @Override
    protected void onEnabled(final Format format) throws ExoPlaybackException {
        // Timing starts before construction, so durationMs is the time taken to build the decoder.
        long startMs = SystemClock.elapsedRealtime();
        try {
            decoder = new FFmpegDecoder(format.width, getDecoderType(format.sampleMimeType), NUM_INPUT_BUFFERS,
                    NUM_OUTPUT_BUFFERS, INITIAL_INPUT_BUFFER_SIZE);
        } catch (FFmpegDecoderException e) {
            // A construction failure becomes a renderer error that carries this renderer's index,
            // and decoder keeps its previous value.
            throw ExoPlaybackException.createForRenderer(e, getIndex());
        }
        // No output surface is attached, so decoded pictures are not copied out.
        decoder.setOutputMode(FFmpegDecoder.OUTPUT_MODE_NONE);
        // These values are captured as finals so the posted Runnable can read them on the
        // handler's thread.
        final long endMs = SystemClock.elapsedRealtime();
        final long durationMs = endMs - startMs;
        final String name = decoder.getName();
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onVideoDecoderInitialized(name, endMs, durationMs);
                    eventListener.onVideoInputFormatChanged(format);
                    // The size is reported only when both dimensions are known. An unset pixel
                    // ratio is sent as 1 and the rotation as 0.
                    if (format.width != Format.NO_VALUE && format.height != Format.NO_VALUE) {
                        eventListener.onVideoSizeChanged(format.width, format.height, 0,
                                format.pixelWidthHeightRatio == Format.NO_VALUE ? 1f : format.pixelWidthHeightRatio);
                    }
                }
            });
        }
    }

    @Override
    protected void onDisabled() {
        // The null check means disabling twice, or without a built decoder, does nothing.
        if (decoder != null) {
            decoder.release();
            // Cleared so a later enable builds a new decoder and the released one is never touched
            // again.
            decoder = null;
        }
    }
}
