// Stand-in for ExoPlayer r2.7 source.dash.DashChunkSource (not served here).
package com.google.android.exoplayer2.source.dash;

public interface DashChunkSource {
    interface Factory {
    }
}
