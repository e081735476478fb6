package net.evvotec.app.jarvis.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Inner view of a two-way scrolling area, placed inside a TwoWayHorizontalScrollView. It handles no
 * touches itself, so they pass to the enclosing two-way view, and is scrolled from there. Every
 * scroll change is reported to the listener.
 */
public class TwoWayVerticalScrollView extends CustomVerticalScrollView {
    public TwoWayVerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
