// Stand-in for ExoPlayer r2.7 ui.SubtitleView (not served here): the view subtitles would be drawn in
// (no text track is rendered here, so it stays empty).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class SubtitleView extends View {
    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
