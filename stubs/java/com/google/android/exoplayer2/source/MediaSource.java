// Stand-in for ExoPlayer r2.7 source.MediaSource (not served here). The player calls prepareSource
// on its loading thread; the source reads its stream through its DataSource and describes it.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.Allocator;

import java.io.IOException;

public interface MediaSource {

    /** Reads the stream on the calling thread; the chooser gets the tracks as soon as they are known. */
    SourceInfo prepareSource(TrackChooser chooser, Allocator allocator) throws IOException, ExoPlaybackException;

    void releaseSource();

    /** The player's track selection, run by the source once its track groups are known. */
    interface TrackChooser {
        TrackSelectionArray onTracks(TrackGroupArray trackGroups) throws ExoPlaybackException;
    }

    /** What a prepared source found out about its stream. */
    final class SourceInfo {
        public final long durationUs;
        public final long defaultPositionUs;
        public final boolean isDynamic;
        public final Object manifest;
        public final TrackGroupArray trackGroups;
        public final TrackSelectionArray trackSelections;
        /** Media time covered by the data read so far, from the start of the window. */
        public final long bufferedDurationUs;

        public SourceInfo(long durationUs, long defaultPositionUs, boolean isDynamic, Object manifest,
                          TrackGroupArray trackGroups, TrackSelectionArray trackSelections, long bufferedDurationUs) {
            this.durationUs = durationUs;
            this.defaultPositionUs = defaultPositionUs;
            this.isDynamic = isDynamic;
            this.manifest = manifest;
            this.trackGroups = trackGroups;
            this.trackSelections = trackSelections;
            this.bufferedDurationUs = bufferedDurationUs;
        }

        public static long unknownDuration() {
            return C.TIME_UNSET;
        }
    }
}
