// Stand-in for ExoPlayer r2.7 decoder.Decoder (not served here).
package com.google.android.exoplayer2.decoder;

public interface Decoder<I, O, E extends Exception> {
    String getName();

    I dequeueInputBuffer() throws E;

    void queueInputBuffer(I inputBuffer) throws E;

    O dequeueOutputBuffer() throws E;

    void flush();

    void release();
}
