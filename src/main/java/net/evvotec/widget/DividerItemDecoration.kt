/*
 * Reserves a gap under each row of a RecyclerView and paints the drawable into it. getItemOffsets
 * and onDraw skip the same rows (no adapter position, or the last adapter position), so a divider
 * is drawn only where space was reserved. Both take the gap's size from dividerHeight.
 */
package net.evvotec.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the given drawable between the rows of a vertical list, at the drawable's own height and
 * across the list's width less its padding. No divider follows the last row.
 */
class DividerItemDecoration(context: Context, @DrawableRes dividerRes: Int) : RecyclerView.ItemDecoration() {

    private val divider: Drawable? = ContextCompat.getDrawable(context, dividerRes)

    /**
     * A missing drawable, or one with no intrinsic height (-1), counts as 0, so no gap is reserved
     * and onDraw draws nothing.
     */
    private val dividerHeight: Int
        get() = divider?.intrinsicHeight?.coerceAtLeast(0) ?: 0

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val itemCount = parent.adapter?.itemCount ?: 0
        // With 5 items, positions 0 to 3 get a bottom gap and position 4 gets none. A child with
        // no adapter position also gets none.
        if (position == RecyclerView.NO_POSITION || position >= itemCount - 1) {
            outRect.set(0, 0, 0, 0)
        } else {
            outRect.set(0, 0, 0, dividerHeight)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val drawable = divider ?: return
        val height = dividerHeight
        if (height == 0) return

        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        val itemCount = parent.adapter?.itemCount ?: 0
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || position >= itemCount - 1) continue

            val params = child.layoutParams as RecyclerView.LayoutParams
            // translationY is added so that the divider moves with a row that is being animated.
            val top = child.bottom + params.bottomMargin + Math.round(child.translationY)
            drawable.setBounds(left, top, right, top + height)
            drawable.draw(c)
        }
    }
}
