// Stand-in for ExoPlayer r2.7 PlaybackPreparer (not served here).
package com.google.android.exoplayer2;

public interface PlaybackPreparer {
    void preparePlayback();
}
