// Stand-in for ExoPlayer r2.7 upstream.DefaultBandwidthMeter (not served here): estimates the bitrate
// from the transfers it is told about (bytes over wall time while at least one transfer runs).
package com.google.android.exoplayer2.upstream;

import android.os.SystemClock;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {
    /** Samples below this many bytes are too short to measure. */
    private static final long MIN_SAMPLE_BYTES = 16 * 1024;

    private int streamCount;
    private long sampleStartMs;
    private long sampleBytes;
    private long bitrateEstimate = NO_ESTIMATE;

    public DefaultBandwidthMeter() {
    }

    @Override
    public synchronized long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public synchronized void onTransferStart(Object source, DataSpec dataSpec) {
        if (streamCount == 0) {
            sampleStartMs = SystemClock.elapsedRealtime();
            sampleBytes = 0;
        }
        streamCount++;
    }

    @Override
    public synchronized void onBytesTransferred(Object source, int bytes) {
        sampleBytes += bytes;
    }

    @Override
    public synchronized void onTransferEnd(Object source) {
        if (streamCount == 0) {
            return;
        }
        streamCount--;
        long elapsedMs = Math.max(1, SystemClock.elapsedRealtime() - sampleStartMs);
        if (sampleBytes >= MIN_SAMPLE_BYTES) {
            long sample = sampleBytes * 8000 / elapsedMs;
            // Newer samples weigh 30 %.
            bitrateEstimate = bitrateEstimate == NO_ESTIMATE ? sample : (bitrateEstimate * 7 + sample * 3) / 10;
        }
        if (streamCount > 0) {
            sampleStartMs = SystemClock.elapsedRealtime();
            sampleBytes = 0;
        }
    }
}
