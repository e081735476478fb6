// Stand-in for ExoPlayer r2.7 metadata.Metadata (not served here).
package com.google.android.exoplayer2.metadata;

public final class Metadata {
    public interface Entry {
    }

    private final Entry[] entries;

    public Metadata(Entry... entries) {
        this.entries = entries;
    }

    public int length() {
        return entries.length;
    }

    public Entry get(int index) {
        return entries[index];
    }
}
