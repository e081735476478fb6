// Stand-in for ExoPlayer r2.7 mediacodec.MediaCodecSelector (not served here).
package com.google.android.exoplayer2.mediacodec;

public interface MediaCodecSelector {
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
