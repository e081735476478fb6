// Stand-in for ExoPlayer r2.7 source.dash.DashMediaSource (not served here): reads the MPD; duration
// from mediaPresentationDuration, live when type="dynamic".
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.ManifestMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DashMediaSource extends ManifestMediaSource {

    public static final class Factory {
        /**
         * The chunk source factory is kept but never used, so no segments are loaded, unlike
         * ExoPlayer, which loads segments through the chunk sources it creates.
         */
        private final DashChunkSource.Factory chunkSourceFactory;
        private final DataSource.Factory manifestDataSourceFactory;

        public Factory(DashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            this.chunkSourceFactory = chunkSourceFactory;
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        public DashMediaSource createMediaSource(Uri manifestUri, Handler eventHandler,
                                                 MediaSourceEventListener eventListener) {
            return new DashMediaSource(manifestUri, manifestDataSourceFactory, eventHandler, eventListener);
        }
    }

    /**
     * Years and months are not matched, so such a duration gives C.TIME_UNSET here, while
     * ExoPlayer's xs:duration parsing accepts them.
     */
    private static final Pattern ISO_DURATION =
            Pattern.compile("P(?:(\\d+)D)?T?(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?");

    private DashMediaSource(Uri uri, DataSource.Factory manifestDataSourceFactory, Handler eventHandler,
                            MediaSourceEventListener eventListener) {
        super(uri, manifestDataSourceFactory, eventHandler, eventListener);
    }

    @Override
    protected String rootElement() {
        return "MPD";
    }

    @Override
    protected long durationUs(String manifest) {
        String value = rootAttribute(manifest, "mediaPresentationDuration");
        Matcher matcher = value == null ? null : ISO_DURATION.matcher(value);
        if (matcher == null || !matcher.matches()) {
            return C.TIME_UNSET;
        }
        double seconds = 0;
        int[] unit = {86400, 3600, 60};
        for (int i = 0; i < 3; i++) {
            if (matcher.group(i + 1) != null) {
                seconds += Long.parseLong(matcher.group(i + 1)) * unit[i];
            }
        }
        if (matcher.group(4) != null) {
            seconds += Double.parseDouble(matcher.group(4));
        }
        return (long) (seconds * 1000000);
    }

    @Override
    protected boolean isDynamic(String manifest) {
        return "dynamic".equals(rootAttribute(manifest, "type"));
    }
}
