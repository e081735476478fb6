// Stand-in for ExoPlayer r2.7 ExoPlayerFactory (not served here).
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    /** A player driving exactly the given renderers. */
    public static ExoPlayer newInstance(Renderer[] renderers, TrackSelector trackSelector, LoadControl loadControl) {
        return new SimpleExoPlayer(renderers, trackSelector, loadControl);
    }
}
