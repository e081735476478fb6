// Stand-in for ExoPlayer r2.7 Renderer (not served here).
package com.google.android.exoplayer2;

public interface Renderer {
    int getTrackType();

    RendererCapabilities getCapabilities();
}
