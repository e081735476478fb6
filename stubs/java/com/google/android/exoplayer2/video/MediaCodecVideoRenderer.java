// Stand-in for ExoPlayer r2.7 video.MediaCodecVideoRenderer (not served here): reports the format it
// is enabled with and, when the stream tells it, the picture size.
package com.google.android.exoplayer2.video;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.util.MimeTypes;

public class MediaCodecVideoRenderer extends MediaCodecRenderer {
    private final Handler eventHandler;
    private final VideoRendererEventListener eventListener;

    /**
     * allowedJoiningTimeMs, drmSessionManager, playClearSamplesWithoutKeys and
     * maxDroppedFramesToNotify are ignored in this stub, and no decoder is set up; ExoPlayer's
     * renderer uses them to decode, decrypt and report dropped frames.
     */
    public MediaCodecVideoRenderer(Context context, MediaCodecSelector mediaCodecSelector,
                                   long allowedJoiningTimeMs,
                                   DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                                   boolean playClearSamplesWithoutKeys, Handler eventHandler,
                                   VideoRendererEventListener eventListener, int maxDroppedFramesToNotify) {
        super(C.TRACK_TYPE_VIDEO, mediaCodecSelector);
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public int supportsFormat(Format format) {
        return MimeTypes.isVideo(format.sampleMimeType) ? FORMAT_HANDLED | ADAPTIVE_SEAMLESS : FORMAT_UNSUPPORTED_TYPE;
    }

    @Override
    protected void onEnabled(final Format format) {
        if (eventHandler == null || eventListener == null) {
            return;
        }
        eventHandler.post(() -> {
            eventListener.onVideoInputFormatChanged(format);
            if (format.width != Format.NO_VALUE && format.height != Format.NO_VALUE) {
                eventListener.onVideoSizeChanged(format.width, format.height, 0,
                        format.pixelWidthHeightRatio == Format.NO_VALUE ? 1f : format.pixelWidthHeightRatio);
            }
        });
    }
}
