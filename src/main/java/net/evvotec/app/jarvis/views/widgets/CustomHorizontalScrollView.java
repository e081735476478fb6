/*
 * Extends HorizontalScrollView with one optional listener. onScrollChanged lets the base class
 * update first, then passes this view and the new and old offsets to the listener.
 */
package net.evvotec.app.jarvis.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import net.evvotec.app.jarvis.interfaces.HorizontalScrollViewListener;

/**
 * A HorizontalScrollView that reports every scroll change to its listener, and lets others move it
 * through onOverScrolled.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {
    /**
     * Null until setScrollViewListener is called; while it is null, scroll changes are not
     * reported.
     */
    private HorizontalScrollViewListener scrollViewListener = null;

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any earlier listener; passing null stops the reports.
     */
    public void setScrollViewListener(HorizontalScrollViewListener scrollViewListener) {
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
     * This widens the base method from protected to public so outside code can call it; it only
     * delegates.
     */
    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }
}
