package net.evvotec.app.jarvis.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Outer view of a two-way scrolling area: a HorizontalScrollView holding a TwoWayVerticalScrollView.
 * It takes the touches of the whole area but does not drag itself; its owner's OnTouchListener
 * scrolls it and the inner view together.
 */
public class TwoWayHorizontalScrollView extends CustomHorizontalScrollView {
    public TwoWayHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
}
