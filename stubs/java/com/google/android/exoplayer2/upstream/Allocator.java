// Stand-in for ExoPlayer r2.7 upstream.Allocator (not served here).
package com.google.android.exoplayer2.upstream;

public interface Allocator {
    Allocation allocate();

    void release(Allocation allocation);

    int getTotalBytesAllocated();

    int getIndividualAllocationLength();
}
