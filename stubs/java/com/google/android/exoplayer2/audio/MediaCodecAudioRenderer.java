// Stand-in for ExoPlayer r2.7 audio.MediaCodecAudioRenderer (not served here).
package com.google.android.exoplayer2.audio;

import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.util.MimeTypes;

public class MediaCodecAudioRenderer extends MediaCodecRenderer {
    private final Handler eventHandler;
    private final AudioRendererEventListener eventListener;

    public MediaCodecAudioRenderer(MediaCodecSelector mediaCodecSelector,
                                   DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                                   boolean playClearSamplesWithoutKeys, Handler eventHandler,
                                   AudioRendererEventListener eventListener, AudioCapabilities audioCapabilities,
                                   AudioProcessor... audioProcessors) {
        super(C.TRACK_TYPE_AUDIO, mediaCodecSelector);
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public int supportsFormat(Format format) {
        // Every audio MIME type counts as handled here, while ExoPlayer's renderer also checks
        // DRM, passthrough and the decoder's sample rate and channel count.
        return MimeTypes.isAudio(format.sampleMimeType) ? FORMAT_HANDLED | ADAPTIVE_NOT_SEAMLESS
                : FORMAT_UNSUPPORTED_TYPE;
    }

    @Override
    protected void onEnabled(Format format) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(() -> eventListener.onAudioInputFormatChanged(format));
        }
    }
}
