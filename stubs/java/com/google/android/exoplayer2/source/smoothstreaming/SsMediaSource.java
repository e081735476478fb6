// Stand-in for ExoPlayer r2.7 source.smoothstreaming.SsMediaSource (not served here): reads the
// SmoothStreamingMedia manifest; Duration in TimeScale units (default 10 MHz), live when IsLive="TRUE".
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.ManifestMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

public final class SsMediaSource extends ManifestMediaSource {

    public static final class Factory {
        private final SsChunkSource.Factory chunkSourceFactory;
        private final DataSource.Factory manifestDataSourceFactory;

        public Factory(SsChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            this.chunkSourceFactory = chunkSourceFactory;
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        public SsMediaSource createMediaSource(Uri manifestUri, Handler eventHandler,
                                               MediaSourceEventListener eventListener) {
            // The chunk source factory is stored but never passed on; ExoPlayer's factory gives it
            // to the media source, which uses it to build chunk sources.
            return new SsMediaSource(manifestUri, manifestDataSourceFactory, eventHandler, eventListener);
        }
    }

    private SsMediaSource(Uri uri, DataSource.Factory manifestDataSourceFactory, Handler eventHandler,
                          MediaSourceEventListener eventListener) {
        super(uri, manifestDataSourceFactory, eventHandler, eventListener);
    }

    @Override
    protected String rootElement() {
        return "SmoothStreamingMedia";
    }

    @Override
    protected long durationUs(String manifest) {
        String duration = rootAttribute(manifest, "Duration");
        String timeScale = rootAttribute(manifest, "TimeScale");
        if (duration == null || Long.parseLong(duration) == 0) {
            return C.TIME_UNSET;
        }
        long scale = timeScale == null ? 10000000L : Long.parseLong(timeScale);
        return Long.parseLong(duration) * 1000000L / scale;
    }

    @Override
    protected boolean isDynamic(String manifest) {
        return "TRUE".equalsIgnoreCase(rootAttribute(manifest, "IsLive"));
    }
}
