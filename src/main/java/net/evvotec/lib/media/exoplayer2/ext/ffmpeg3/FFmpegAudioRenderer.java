/*
 * Plugs FFmpeg into ExoPlayer's SimpleDecoderAudioRenderer. supportsFormatInternal accepts a track
 * only when its MIME type is audio and FFmpegLibrary reports a decoder for it. createDecoder then
 * builds an FFmpegDecoder for that MIME type with the track's initialization data.
 */
package net.evvotec.lib.media.exoplayer2.ext.ffmpeg3;

import android.os.Handler;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.SimpleDecoderAudioRenderer;
import com.google.android.exoplayer2.util.MimeTypes;


/**
 * Audio renderer decoding with FFmpeg every audio format the native build has a decoder for.
 */
public class FFmpegAudioRenderer extends SimpleDecoderAudioRenderer {

    /**
     * The same count is used for both input and output buffers.
     */
    private static final int NUM_BUFFERS = 16;
    /**
     * The starting input buffer size, 960 × 6 = 5760.
     */
    private static final int INITIAL_INPUT_BUFFER_SIZE = 960 * 6;

    public FFmpegAudioRenderer(Handler eventHandler, AudioRendererEventListener eventListener,
                               AudioProcessor... audioProcessors) {
        super(eventHandler, eventListener, audioProcessors);
    }

    @Override
    protected int supportsFormatInternal(Format format) {
        // A non-audio track gets FORMAT_UNSUPPORTED_TYPE. Audio the library cannot decode gets
        // FORMAT_UNSUPPORTED_SUBTYPE.
        if (!MimeTypes.isAudio(format.sampleMimeType)) {
            return FORMAT_UNSUPPORTED_TYPE;
        }
        return FFmpegLibrary.supportsFormat(format.sampleMimeType) ? FORMAT_HANDLED : FORMAT_UNSUPPORTED_SUBTYPE;
    }

    @Override
    protected FFmpegDecoder createDecoder(Format format) throws FFmpegDecoderException {
        return new FFmpegDecoder(NUM_BUFFERS, NUM_BUFFERS, INITIAL_INPUT_BUFFER_SIZE, format.sampleMimeType,
                format.initializationData, false);
    }
}
