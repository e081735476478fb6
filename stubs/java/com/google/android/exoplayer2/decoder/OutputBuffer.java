// Stand-in for ExoPlayer r2.7 decoder.OutputBuffer (not served here).
package com.google.android.exoplayer2.decoder;

public abstract class OutputBuffer extends Buffer {
    public long timeUs;

    /** Gives the buffer back to its decoder. */
    public abstract void release();
}
