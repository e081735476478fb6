/*
 * Player view whose only addition is direct access to the content aspect-ratio frame. All
 * constructors chain to the three-argument one with null attributes and style 0.
 */
package net.evvotec.lib.media.exoplayer2;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import net.evvotec.lib.media.R;

public class TCExoPlayerView extends PlayerView {
    public TCExoPlayerView(Context context) {
        this(context, null);
    }

    public TCExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TCExoPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs ,defStyle);
    }

    /**
     * Looks the frame up by id on each call and yields null if the inflated layout has no view
     * with that id.
     */
    public AspectRatioFrameLayout getContentAspectRatioFrame() {
        return findViewById(R.id.exo_content_frame);
    }
}
