// Stand-in for ExoPlayer r2.7 trackselection.TrackSelector (not served here): chooses, per renderer,
// the tracks to play; tells the player when a new choice is due.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class TrackSelector {

    public interface InvalidationListener {
        void onTrackSelectionsInvalidated();
    }

    private volatile InvalidationListener listener;

    public final void init(InvalidationListener listener) {
        this.listener = listener;
    }

    public abstract TrackSelectionArray selectTracks(RendererCapabilities[] rendererCapabilities,
                                                     TrackGroupArray trackGroups) throws ExoPlaybackException;

    protected final void invalidate() {
        InvalidationListener current = listener;
        if (current != null) {
            current.onTrackSelectionsInvalidated();
        }
    }
}
