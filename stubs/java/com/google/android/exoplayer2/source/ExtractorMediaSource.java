// Stand-in for ExoPlayer r2.7 source.ExtractorMediaSource (not served here): progressive media. It
// reads the start of the file (the initial buffer) and takes tracks and duration from the container.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class ExtractorMediaSource extends BaseMediaSource {
    /** Bytes read while preparing. */
    private static final int INITIAL_BUFFER_BYTES = 2 * 1024 * 1024;

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri, Handler eventHandler,
                                                      MediaSourceEventListener eventListener) {
            return new ExtractorMediaSource(uri, dataSourceFactory, eventHandler, eventListener);
        }
    }

    private final DataSource.Factory dataSourceFactory;

    private ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler,
                                 MediaSourceEventListener eventListener) {
        super(uri, eventHandler, eventListener);
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    protected SourceInfo prepare(TrackChooser chooser) throws IOException, ExoPlaybackException {
        byte[] data = load(dataSourceFactory, uri, C.DATA_TYPE_MEDIA, C.TRACK_TYPE_DEFAULT, 0, C.TIME_UNSET,
                INITIAL_BUFFER_BYTES);
        if (data.length == 0) {
            throw new IOException("No data read from " + uri);
        }
        // Data that is neither TS nor MP4 gives an empty track list here, while ExoPlayer's
        // ExtractorMediaSource fails with UnrecognizedInputFormatException.
        ContainerProbe probe = ContainerProbe.probe(data);
        TrackGroupArray groups = probe.toTrackGroups();
        TrackSelectionArray selections = chooser.onTracks(groups);
        // A file shorter than the initial buffer is held whole.
        long bufferedDurationUs = data.length < INITIAL_BUFFER_BYTES && probe.durationUs != C.TIME_UNSET
                ? probe.durationUs : 0;
        return new SourceInfo(probe.durationUs, 0, false, null, groups, selections, bufferedDurationUs);
    }
}
