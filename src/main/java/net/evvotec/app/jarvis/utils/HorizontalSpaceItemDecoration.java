/*
 * Adds a horizontal gap to the right of every RecyclerView item except the last, so spacing
 * appears only between neighbours and never after the final item.
 */
package net.evvotec.app.jarvis.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpacePx;

    public HorizontalSpaceItemDecoration(Context context, float spacingDp) {
        // Converts dp to pixels for the screen density and truncates, e.g. 8dp at density 2.0
        // gives 16px.
        horizontalSpacePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp, context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        boolean isLastItem = parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1;
        if (!isLastItem)
            outRect.right = horizontalSpacePx;
    }
}
