// Stand-in for ExoPlayer r2.7 mediacodec.MediaCodecRenderer (not served here): base of the platform
// codec renderers. Nothing is decoded here: a renderer accepts every format of its track type.
package com.google.android.exoplayer2.mediacodec;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.Format;

public abstract class MediaCodecRenderer extends BaseRenderer {

    public static class DecoderInitializationException extends Exception {
        public final String mimeType;
        public final boolean secureDecoderRequired;
        public final String decoderName;

        public DecoderInitializationException(Format format, Throwable cause, boolean secureDecoderRequired,
                                              String decoderName) {
            super("Decoder init failed: " + decoderName + ", " + format, cause);
            this.mimeType = format.sampleMimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.decoderName = decoderName;
        }
    }

    protected final MediaCodecSelector mediaCodecSelector;

    public MediaCodecRenderer(int trackType, MediaCodecSelector mediaCodecSelector) {
        super(trackType);
        this.mediaCodecSelector = mediaCodecSelector;
    }
}
