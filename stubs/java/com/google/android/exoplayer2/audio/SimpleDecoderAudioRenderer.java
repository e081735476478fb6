// Stand-in for ExoPlayer r2.7 audio.SimpleDecoderAudioRenderer (not served here): an audio renderer
// that creates its decoder when enabled with a format and releases it when disabled.
package com.google.android.exoplayer2.audio;

import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.SimpleDecoder;

public abstract class SimpleDecoderAudioRenderer extends BaseRenderer {
    private final Handler eventHandler;
    private final AudioRendererEventListener eventListener;
    private SimpleDecoder<?, ?, ?> decoder;

    public SimpleDecoderAudioRenderer(Handler eventHandler, AudioRendererEventListener eventListener,
                                      AudioProcessor... audioProcessors) {
        super(C.TRACK_TYPE_AUDIO);
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public final int supportsFormat(Format format) {
        // ExoPlayer adds the adaptive flag only when the format is supported, but this stub adds
        // it to every result, unsupported ones too.
        return supportsFormatInternal(format) | ADAPTIVE_NOT_SEAMLESS;
    }

    /** One of the FORMAT_* support values for the format. */
    protected abstract int supportsFormatInternal(Format format);

    protected abstract SimpleDecoder<?, ?, ?> createDecoder(Format format) throws Exception;

    @Override
    protected void onEnabled(Format format) throws ExoPlaybackException {
        long startMs = SystemClock.elapsedRealtime();
        try {
            // The decoder is built as soon as the renderer is enabled with a format, whereas
            // ExoPlayer builds it once the first input format has been read.
            decoder = createDecoder(format);
        } catch (Exception e) {
            throw ExoPlaybackException.createForRenderer(e, getIndex());
        }
        long endMs = SystemClock.elapsedRealtime();
        String name = decoder.getName();
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(() -> {
                eventListener.onAudioDecoderInitialized(name, endMs, endMs - startMs);
                eventListener.onAudioInputFormatChanged(format);
            });
        }
    }

    @Override
    protected void onDisabled() {
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
    }
}
