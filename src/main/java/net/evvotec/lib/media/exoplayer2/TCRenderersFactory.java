/*
 * Replaces how the default factory builds audio and video renderers, leaving other renderer kinds
 * to the base class. Each builder adds a MediaCodec renderer and then, unless the extension mode
 * is 0, inserts an FFmpeg renderer. Mode 2 puts the FFmpeg one just before the MediaCodec one and
 * any other non-zero mode puts it just after. Position in the shared output list is the only thing
 * the mode changes.
 */
package net.evvotec.lib.media.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.ArrayList;

import net.evvotec.lib.media.exoplayer2.ext.ffmpeg3.FFmpegAudioRenderer;
import net.evvotec.lib.media.exoplayer2.ext.ffmpeg3.FFmpegVideoRenderer;

public class TCRenderersFactory extends DefaultRenderersFactory {
    public static final String TAG = "TCRenderersFactory";

    public TCRenderersFactory(Context context) {
        super(context);
    }

    public TCRenderersFactory(Context context, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager) {
        super(context, drmSessionManager);
    }

    public TCRenderersFactory(Context context, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, int extensionRendererMode) {
        super(context, drmSessionManager, extensionRendererMode);
    }

    public TCRenderersFactory(Context context, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, int extensionRendererMode, long allowedVideoJoiningTimeMs) {
        super(context, drmSessionManager, extensionRendererMode, allowedVideoJoiningTimeMs);
    }

    @Override
    protected void buildAudioRenderers(Context context, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, AudioProcessor[] audioProcessors, Handler eventHandler, AudioRendererEventListener eventListener, int extensionRendererMode, ArrayList<Renderer> out) {
        // The same audio processors array is passed to this renderer and to the FFmpeg audio
        // renderer below.
        out.add(new MediaCodecAudioRenderer(MediaCodecSelector.DEFAULT, drmSessionManager, true, eventHandler, eventListener, AudioCapabilities.getCapabilities(context), audioProcessors));
        if (extensionRendererMode == 0) {
            return;
        } else {
            int extensionRendererIndex = out.size();
            // Mode 2 steps back to the MediaCodec renderer's own slot, so inserting there pushes
            // it one place later; with three entries after the add, mode 1 inserts at 3 and mode 2
            // at 2.
            if (extensionRendererMode == 2) {
                --extensionRendererIndex;
            }

            try {
                out.add(extensionRendererIndex, new FFmpegAudioRenderer(eventHandler, eventListener, audioProcessors));
                Log.i(TAG, "Loaded FFmpegAudioRenderer.");
            } catch (Exception e) {
                // Any failure building the FFmpeg renderer is rethrown unchecked, so renderer
                // building stops instead of continuing with MediaCodec alone.
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    protected void buildVideoRenderers(Context context, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, long allowedVideoJoiningTimeMs, Handler eventHandler, VideoRendererEventListener eventListener, int extensionRendererMode, ArrayList<Renderer> out) {
        // Unlike the audio renderer, clear samples are not played before DRM keys are available,
        // and 50 is the dropped-frame count between notifications.
        out.add(new MediaCodecVideoRenderer(context, MediaCodecSelector.DEFAULT, allowedVideoJoiningTimeMs, drmSessionManager, false, eventHandler, eventListener, 50));
        if (extensionRendererMode == 0) {
            return;
        } else {
            int extensionRendererIndex = out.size();
            // Same placement as for audio: mode 2 inserts before the MediaCodec video renderer,
            // any other non-zero mode after it.
            if (extensionRendererMode == 2) {
                --extensionRendererIndex;
            }

            try {
                out.add(extensionRendererIndex, new FFmpegVideoRenderer(true, 0, eventHandler, eventListener, 50));
                Log.i(TAG, "Loaded FFmpegVideoRenderer.");
            } catch (Exception e) {
                // A failed FFmpeg video renderer likewise aborts building rather than leaving only
                // the MediaCodec one.
                throw new RuntimeException(e);
            }
        }
    }
}
