/*
 * Reserves a strip below each RecyclerView row in getItemOffsets and paints a filled rectangle of
 * the given color into it in onDraw. Both steps use the pixel height computed once in the
 * constructor, so the painted line and the reserved gap always match.
 */
package net.evvotec.app.jarvis.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a line divider below each item of a RecyclerView. The divider gets its
 * own space: every item is offset at the bottom by the divider height, and the
 * line is painted into that space.
 */

public class LineDividerPaintDecoration extends RecyclerView.ItemDecoration {
    /**
     * Holds the line height already converted to pixels by applyDimension and truncated to an int.
     */
    private int mHeightDp;
    private final Paint mPaint = new Paint();
    /**
     * Left and right insets in pixels, set only by the public constructor; they shorten the
     * painted line but not the reserved gap.
     */
    private int mLeftMarginDp;
    private int mRightMarginDp;

    private LineDividerPaintDecoration(Context context, int color, float lineHeight) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        mHeightDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineHeight, metrics);
    }

    public LineDividerPaintDecoration(Context context, int color, float lineHeight, float marginLeft, float marginRight){
        this(context, color, lineHeight);

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        mLeftMarginDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginLeft, metrics);
        mRightMarginDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginRight, metrics);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Applied to every row, including the last, so the list also ends with a divider-high gap.
        outRect.set(0, 0, 0, mHeightDp);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + mLeftMarginDp;
        int right = parent.getWidth() - parent.getPaddingRight() - mRightMarginDp;
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount - 0; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starting below the child's bottom margin puts the line exactly in the offset strip
            // added by getItemOffsets.
            int top = child.getBottom() + layoutParams.bottomMargin;
            int bottom = top + mHeightDp;
            c.drawRect(left, top, right, bottom, mPaint);
        }
    }
}
