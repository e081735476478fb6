// Stand-in for ExoPlayer r2.7 upstream.BandwidthMeter (not served here).
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
    long NO_ESTIMATE = -1;

    /** Bits per second, or NO_ESTIMATE. */
    long getBitrateEstimate();
}
