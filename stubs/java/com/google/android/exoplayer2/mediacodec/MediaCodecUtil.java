// Stand-in for ExoPlayer r2.7 mediacodec.MediaCodecUtil (not served here).
package com.google.android.exoplayer2.mediacodec;

public final class MediaCodecUtil {
    private MediaCodecUtil() {
    }

    public static class DecoderQueryException extends Exception {
        DecoderQueryException(Throwable cause) {
            super("Failed to query underlying media codecs", cause);
        }
    }
}
