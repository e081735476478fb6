package net.evvotec.app.jarvis.interfaces;

import android.widget.HorizontalScrollView;

/**
 * Told each time a listening horizontal scroll view changes its scroll position.
 */
public interface HorizontalScrollViewListener {
    void onScrollChanged(HorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
}
