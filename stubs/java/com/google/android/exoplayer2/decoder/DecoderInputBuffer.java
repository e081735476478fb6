// Stand-in for ExoPlayer r2.7 decoder.DecoderInputBuffer (not served here): one encoded sample.
package com.google.android.exoplayer2.decoder;

import java.nio.ByteBuffer;

public class DecoderInputBuffer extends Buffer {
    public static final int BUFFER_REPLACEMENT_MODE_DISABLED = 0;
    public static final int BUFFER_REPLACEMENT_MODE_NORMAL = 1;
    public static final int BUFFER_REPLACEMENT_MODE_DIRECT = 2;

    public ByteBuffer data;
    public long timeUs;
    private final int bufferReplacementMode;

    public DecoderInputBuffer(int bufferReplacementMode) {
        this.bufferReplacementMode = bufferReplacementMode;
    }

    /** Makes room for {@code length} more bytes, replacing data by a larger buffer if allowed. */
    public void ensureSpaceForWrite(int length) {
        if (data == null) {
            data = createReplacementByteBuffer(length);
            return;
        }
        int position = data.position();
        int required = position + length;
        if (data.capacity() >= required) {
            return;
        }
        ByteBuffer newData = createReplacementByteBuffer(required);
        if (position > 0) {
            data.position(0);
            data.limit(position);
            newData.put(data);
        }
        data = newData;
    }

    public final void flip() {
        data.flip();
    }

    @Override
    public void clear() {
        super.clear();
        if (data != null) {
            data.clear();
        }
    }

    private ByteBuffer createReplacementByteBuffer(int requiredCapacity) {
        if (bufferReplacementMode == BUFFER_REPLACEMENT_MODE_NORMAL) {
            return ByteBuffer.allocate(requiredCapacity);
        } else if (bufferReplacementMode == BUFFER_REPLACEMENT_MODE_DIRECT) {
            return ByteBuffer.allocateDirect(requiredCapacity);
        }
        int currentCapacity = data == null ? 0 : data.capacity();
        throw new IllegalStateException("Buffer too small (" + currentCapacity + " < " + requiredCapacity + ")");
    }
}
