// Stand-in support class for the ExoPlayer r2.7 DASH and SmoothStreaming sources (not served here):
// reads the XML manifest and takes the presentation's duration and liveness from it.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ManifestMediaSource extends BaseMediaSource {
    private final DataSource.Factory manifestDataSourceFactory;

    protected ManifestMediaSource(Uri uri, DataSource.Factory manifestDataSourceFactory, Handler eventHandler,
                                  MediaSourceEventListener eventListener) {
        super(uri, eventHandler, eventListener);
        this.manifestDataSourceFactory = manifestDataSourceFactory;
    }

    @Override
    protected final SourceInfo prepare(TrackChooser chooser) throws IOException, ExoPlaybackException {
        byte[] data = load(manifestDataSourceFactory, uri, C.DATA_TYPE_MANIFEST, C.TRACK_TYPE_DEFAULT,
                C.TIME_UNSET, C.TIME_UNSET, -1);
        String manifest = new String(data, StandardCharsets.UTF_8);
        if (!manifest.contains("<" + rootElement())) {
            throw new IOException("Not a " + rootElement() + " manifest: " + uri);
        }
        // No track groups are reported for manifests here; ExoPlayer's DASH and SmoothStreaming
        // sources expose the manifest's adaptation sets or stream elements as track groups.
        TrackSelectionArray selections = chooser.onTracks(TrackGroupArray.EMPTY);
        return new SourceInfo(durationUs(manifest), 0, isDynamic(manifest), manifest, TrackGroupArray.EMPTY,
                selections, 0);
    }

    protected abstract String rootElement();

    protected abstract long durationUs(String manifest);

    protected abstract boolean isDynamic(String manifest);

    /** An attribute of the manifest's root element, or null. */
    protected final String rootAttribute(String manifest, String name) {
        int start = manifest.indexOf("<" + rootElement());
        int end = manifest.indexOf('>', start);
        Matcher matcher = Pattern.compile("\\s" + name + "=\"([^\"]*)\"").matcher(manifest.substring(start, end));
        return matcher.find() ? matcher.group(1) : null;
    }
}
