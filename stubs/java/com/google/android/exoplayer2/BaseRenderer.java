// Stand-in for ExoPlayer r2.7 BaseRenderer (not served here): a renderer of one track type that the
// player enables with the format selected for it. Nothing is decoded; subclasses report what they
// would render to their event listeners.
package com.google.android.exoplayer2;

public abstract class BaseRenderer implements Renderer, RendererCapabilities {
    private final int trackType;
    private int index;
    private Format format;

    public BaseRenderer(int trackType) {
        this.trackType = trackType;
    }

    @Override
    public final int getTrackType() {
        return trackType;
    }

    @Override
    public final RendererCapabilities getCapabilities() {
        return this;
    }

    protected final int getIndex() {
        return index;
    }

    /** The format this renderer is enabled with, or null while disabled. */
    protected final Format getFormat() {
        return format;
    }

    final void setIndex(int index) {
        this.index = index;
    }

    final void enable(Format format) throws ExoPlaybackException {
        if (this.format != null) {
            disable();
        }
        this.format = format;
        onEnabled(format);
    }

    final void disable() {
        if (format != null) {
            format = null;
            onDisabled();
        }
    }

    final boolean isEnabled() {
        return format != null;
    }

    /** Called when the player selects {@code format} for this renderer. */
    protected void onEnabled(Format format) throws ExoPlaybackException {
    }

    protected void onDisabled() {
    }
}
