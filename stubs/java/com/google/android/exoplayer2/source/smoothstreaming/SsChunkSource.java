// Stand-in for ExoPlayer r2.7 source.smoothstreaming.SsChunkSource (not served here).
package com.google.android.exoplayer2.source.smoothstreaming;

public interface SsChunkSource {
    interface Factory {
    }
}
