// Stand-in for ExoPlayer r2.7 DefaultLoadControl (not served here): owns the allocator that holds
// the loaded media bytes.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultAllocator;

public class DefaultLoadControl implements LoadControl {
    /** 64 KiB allocations. */
    public static final int DEFAULT_ALLOCATION_SIZE = 64 * 1024;
    /** Up to 16 MiB of media held at once. */
    public static final int DEFAULT_TARGET_BUFFER_BYTES = 16 * 1024 * 1024;

    private final DefaultAllocator allocator;

    public DefaultLoadControl() {
        allocator = new DefaultAllocator(true, DEFAULT_ALLOCATION_SIZE);
        allocator.setTargetBufferSize(DEFAULT_TARGET_BUFFER_BYTES);
    }

    @Override
    public Allocator getAllocator() {
        return allocator;
    }
}
