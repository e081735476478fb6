package net.evvotec.app.jarvis.interfaces;

import android.widget.ScrollView;

/**
 * Told each time a listening vertical scroll view changes its scroll position.
 */
public interface VerticalScrollViewListener {
    void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy);
}
