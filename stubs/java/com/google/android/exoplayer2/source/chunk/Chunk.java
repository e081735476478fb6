// Stand-in for ExoPlayer r2.7 source.chunk.Chunk (not served here).
package com.google.android.exoplayer2.source.chunk;

import com.google.android.exoplayer2.Format;

public abstract class Chunk {
    public final Format trackFormat;
    public final long startTimeUs;
    public final long endTimeUs;

    /**
     * Unlike ExoPlayer's Chunk, this one takes no DataSource or DataSpec.
     */
    protected Chunk(Format trackFormat, long startTimeUs, long endTimeUs) {
        this.trackFormat = trackFormat;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
    }
}
