package net.evvotec.lib.media.exoplayer2.ext.ffmpeg3;

import com.google.android.exoplayer2.decoder.SimpleOutputBuffer;
import com.google.android.exoplayer2.video.ColorInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Output buffer of the FFmpeg decoder: PCM for audio, or one decoded picture for video.
 */
public class FFmpegOutputBuffer extends SimpleOutputBuffer {

    private final FFmpegDecoder owner;

    public int mode;
    public int width;
    public int height;
    public ColorInfo colorInfo;

    public FFmpegOutputBuffer(FFmpegDecoder owner) {
        super(owner);
        this.owner = owner;
    }

    /**
     * Prepares the buffer for the decoder's current frame. When there is no output mode or no
     * frame is ready, data is null and nothing can be copied out.
     */
    public void initVideoFrame(long timeUs, int outputMode) {
        this.timeUs = timeUs;
        this.mode = outputMode;
        if (outputMode == FFmpegDecoder.OUTPUT_MODE_NONE || !owner.isFrameReady()) {
            data = null;
            return;
        }
        width = owner.getWidth();
        height = owner.getHeight();
        int size = owner.getOutputByteSize();
        if (data == null || data.capacity() < size) {
            data = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
        }
        data.position(0);
        data.limit(size);
    }
}
