// Stand-in for ExoPlayer r2.7 source.chunk.MediaChunk (not served here).
package com.google.android.exoplayer2.source.chunk;

import com.google.android.exoplayer2.Format;

public abstract class MediaChunk extends Chunk {
    protected MediaChunk(Format trackFormat, long startTimeUs, long endTimeUs) {
        super(trackFormat, startTimeUs, endTimeUs);
    }
}
