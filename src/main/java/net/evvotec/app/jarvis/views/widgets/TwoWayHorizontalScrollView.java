package net.evvotec.app.jarvis.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import net.evvotec.app.jarvis.interfaces.HorizontalScrollViewListener;

/**
 * Outer view of a two-way scrolling area: a HorizontalScrollView holding a TwoWayVerticalScrollView.
 * It takes the touches of the whole area but does not drag itself; its owner's OnTouchListener
 * scrolls it and the inner view together. Every scroll change is reported to the listener.
 */
public class TwoWayHorizontalScrollView extends HorizontalScrollView {
    private HorizontalScrollViewListener scrollViewListener = null;

    public TwoWayHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(HorizontalScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The down event still goes to the scroll view, which stops a running scroll and claims
        // the gesture; the rest of the gesture is only consumed.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(ev);
        }
        return true;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }
}
