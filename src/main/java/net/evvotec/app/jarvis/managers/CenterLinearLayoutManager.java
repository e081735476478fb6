/*
 * A LinearLayoutManager whose smooth scrolls end with the target item centred in the RecyclerView,
 * not just brought into view. Each call to smoothScrollToPosition builds a CenterSmoothScroller
 * aimed at the position. That scroller's calculateDtToFit supplies the distance between the centre
 * of the view and the centre of the box. The constructors only forward to the parent.
 */
package net.evvotec.app.jarvis.managers;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLinearLayoutManager extends LinearLayoutManager {
    public CenterLinearLayoutManager(Context context) {
        super(context);
    }

    public CenterLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CenterLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView,
                                       RecyclerView.State state, int position) {
        // A new scroller is built for every request, and the state argument is not used.
        RecyclerView.SmoothScroller smoothScroller =
                new CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {


        CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // The result is the box centre minus the view centre. Example: box 0..1000 has centre
            // 500, and view 800..1000 has centre 900, so dt = 500 - 900 = -400, which moves the
            // view 400 px toward the start. snapPreference is ignored, so the view always lands
            // centred. Integer division truncates odd spans.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

        @Override
        protected float calculateSpeedPerPixel
                (DisplayMetrics displayMetrics) {
            // This returns the parent's speed unchanged, so only where the scroll ends differs
            // from the default.
            return super.calculateSpeedPerPixel(displayMetrics);
        }
    }
}
