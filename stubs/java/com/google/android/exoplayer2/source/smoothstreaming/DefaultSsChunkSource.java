// Stand-in for ExoPlayer r2.7 source.smoothstreaming.DefaultSsChunkSource (not served here).
package com.google.android.exoplayer2.source.smoothstreaming;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultSsChunkSource implements SsChunkSource {

    /**
     * Unlike ExoPlayer's factory, this one only stores its data source factory.
     */
    public static final class Factory implements SsChunkSource.Factory {
        final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }
    }

    private DefaultSsChunkSource() {
    }
}
