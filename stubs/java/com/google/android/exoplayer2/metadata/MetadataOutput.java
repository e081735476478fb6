// Stand-in for ExoPlayer r2.7 metadata.MetadataOutput (not served here).
package com.google.android.exoplayer2.metadata;

public interface MetadataOutput {
    void onMetadata(Metadata metadata);
}
