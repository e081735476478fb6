// Stand-in for ExoPlayer r2.7 source.ads.AdsLoader (not served here).
package com.google.android.exoplayer2.source.ads;

public interface AdsLoader {
    void release();
}
