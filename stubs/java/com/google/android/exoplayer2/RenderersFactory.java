// Stand-in for ExoPlayer r2.7 RenderersFactory (not served here).
package com.google.android.exoplayer2;

import android.os.Handler;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

public interface RenderersFactory {
    /**
     * ExoPlayer's createRenderers also takes text and metadata outputs.
     */
    Renderer[] createRenderers(Handler eventHandler, VideoRendererEventListener videoRendererEventListener,
                               AudioRendererEventListener audioRendererEventListener);
}
