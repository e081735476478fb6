// Stand-in for ExoPlayer r2.7 LoadControl (not served here).
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.Allocator;

public interface LoadControl {
    Allocator getAllocator();
}
