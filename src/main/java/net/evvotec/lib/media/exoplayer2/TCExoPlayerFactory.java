/*
 * Static builders for TCExoPlayer in which each overload fills in what the caller left out and
 * delegates. Context forms wrap the context in the library's DefaultRenderersFactory, adding any
 * DRM session manager, extension renderer mode and joining time given. A missing LoadControl
 * becomes a new DefaultLoadControl. Every chain ends in a direct TCExoPlayer constructor call, so
 * each call makes a new player.
 */
package net.evvotec.lib.media.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class TCExoPlayerFactory {
    private TCExoPlayerFactory() {}

    /**
     * Each call creates its own DefaultLoadControl, so no load control is shared between players
     * built here.
     */
    public static TCExoPlayer newInstance(Renderer[] renderers, TrackSelector trackSelector) {
        return newInstance(renderers, trackSelector, new DefaultLoadControl());
    }

    /**
     * The lambda ignores the event handler and listeners the player supplies, so these renderers
     * report only to listeners they were built with.
     */
    public static TCExoPlayer newInstance(Renderer[] renderers, TrackSelector trackSelector, LoadControl loadControl) {
        // ExoPlayerFactory builds its own player, never a TCExoPlayer, so the given renderers are
        // handed to TCExoPlayer through a factory that returns them as they are.
        return new TCExoPlayer((eventHandler, videoListener, audioListener) -> renderers, trackSelector, loadControl);
    }

    /**
     * These Context forms use DefaultRenderersFactory, not TCRenderersFactory; pass a
     * TCRenderersFactory to a RenderersFactory overload to get its FFmpeg renderers.
     */
    @Deprecated
    public static TCExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector, LoadControl loadControl) {
        return newSimpleInstance(new DefaultRenderersFactory(context), trackSelector, loadControl);
    }

    @Deprecated
    public static TCExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector, LoadControl loadControl, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager) {
        return newSimpleInstance(new DefaultRenderersFactory(context, drmSessionManager), trackSelector, loadControl);
    }

    @Deprecated
    public static TCExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector, LoadControl loadControl, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, int extensionRendererMode) {
        // The extension renderer mode is handed unchanged to DefaultRenderersFactory.
        return newSimpleInstance(new DefaultRenderersFactory(context, drmSessionManager, extensionRendererMode), trackSelector, loadControl);
    }

    @Deprecated
    public static TCExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector, LoadControl loadControl, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, int extensionRendererMode, long allowedVideoJoiningTimeMs) {
        return newSimpleInstance(new DefaultRenderersFactory(context, drmSessionManager, extensionRendererMode, allowedVideoJoiningTimeMs), trackSelector, loadControl);
    }

    /**
     * Same default renderers as the deprecated Context forms, with the load control defaulted
     * further down the chain.
     */
    public static TCExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        return newSimpleInstance(new DefaultRenderersFactory(context), trackSelector);
    }

    public static TCExoPlayer newSimpleInstance(RenderersFactory renderersFactory, TrackSelector trackSelector) {
        return newSimpleInstance(renderersFactory, trackSelector, new DefaultLoadControl());
    }

    public static TCExoPlayer newSimpleInstance(RenderersFactory renderersFactory, TrackSelector trackSelector, LoadControl loadControl) {
        return new TCExoPlayer(renderersFactory, trackSelector, loadControl);
    }
}
