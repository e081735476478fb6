// Stand-in for ExoPlayer r2.7 upstream.Allocation (not served here): one block of buffer memory.
package com.google.android.exoplayer2.upstream;

public final class Allocation {
    public final byte[] data;
    public final int offset;

    public Allocation(byte[] data, int offset) {
        this.data = data;
        this.offset = offset;
    }
}
