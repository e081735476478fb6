package net.evvotec.lib.media.exoplayer2.ext.ffmpeg3;

/**
 * Thrown when an FFmpeg decoder error occurs.
 */
public class FFmpegDecoderException extends Exception {

    /* package */ FFmpegDecoderException(String message) {
        // Package-private, so only this package creates these exceptions.
        super(message);
    }

}
