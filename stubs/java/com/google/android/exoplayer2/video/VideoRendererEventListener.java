// Stand-in for ExoPlayer r2.7 video.VideoRendererEventListener (not served here).
package com.google.android.exoplayer2.video;

import com.google.android.exoplayer2.Format;

/**
 * Declares only three of ExoPlayer's callbacks.
 */
public interface VideoRendererEventListener {
    void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs);

    void onVideoInputFormatChanged(Format format);

    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
}
