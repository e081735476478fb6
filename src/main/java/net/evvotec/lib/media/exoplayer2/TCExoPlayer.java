/*
 * Player built by TCExoPlayerFactory that keeps the LoadControl it was created with so callers can
 * reach it later. It also inspects its renderer list to report whether an FFmpeg video renderer is
 * present.
 */
package net.evvotec.lib.media.exoplayer2;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import net.evvotec.lib.media.exoplayer2.ext.ffmpeg3.FFmpegVideoRenderer;

public class TCExoPlayer extends SimpleExoPlayer {
    private LoadControl loadControl;

    protected TCExoPlayer(RenderersFactory renderersFactory, TrackSelector trackSelector, LoadControl loadControl) {
        super(renderersFactory, trackSelector, loadControl);
        this.loadControl = loadControl;
    }

    @Deprecated
    public int getCurrentVideoDecoderType() {
        int rendererCount = 0;
        int decoderType = 0;
        for (Renderer r : renderers) {
            if (r.getTrackType() == C.TRACK_TYPE_VIDEO) {
                rendererCount += 1;
                if (r instanceof FFmpegVideoRenderer) decoderType = 1;
            }
        }
        // Returns -1 with no video renderer, otherwise 1 if any video renderer is an
        // FFmpegVideoRenderer and 0 if none is; this reflects which renderers exist, not which one
        // is decoding.
        return rendererCount <= 0 ? -1 : decoderType;
    }

    public LoadControl getLoadControl() {
        return loadControl;
    }
}
