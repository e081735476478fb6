package net.evvotec.lib.media.exoplayer2.ext.ffmpeg3;

import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.video.ColorInfo;

/**
 * Input buffer of the FFmpeg decoder. Its data is a direct buffer, so the native code can read it
 * in place.
 */
public class FFmpegInputBuffer extends DecoderInputBuffer {

    public ColorInfo colorInfo;

    public FFmpegInputBuffer() {
        super(DecoderInputBuffer.BUFFER_REPLACEMENT_MODE_DIRECT);
    }
}
