/*
 * Extends ScrollView with one optional listener. onScrollChanged lets the base class update first,
 * then passes this view and the new and old offsets to the listener.
 */
package net.evvotec.app.jarvis.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import net.evvotec.app.jarvis.interfaces.VerticalScrollViewListener;

/**
 * A ScrollView that reports every scroll change to its listener, and lets others move it
 * through onOverScrolled.
 */
public class CustomVerticalScrollView extends ScrollView {
    /**
     * Stays null until a listener is set; while it is null, changes go unreported.
     */
    private VerticalScrollViewListener scrollViewListener = null;

    public CustomVerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any earlier listener; null turns the reports off.
     */
    public void setScrollViewListener(VerticalScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    /**
     * This widens the base method from protected to public so other code can call it; it only
     * delegates to ScrollView.
     */
    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }
}
