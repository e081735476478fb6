/*
 * Keeps a row of tab labels in step with a ViewPager. setViewPager hooks one listener onto the
 * pager and fills TabStrip with a TextView for each adapter page. Each scroll callback then passes
 * the page and its fraction to TabStrip, which redraws the bar between two tabs, and to
 * scrollToTab, which scrolls this view so the current tab sits near the left edge. The tabs are
 * built only inside setViewPager, so setDistributeEvenly must be called before it.
 */
package net.evvotec.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

/**
 * A strip of tabs above a ViewPager: one TextView per page with the adapter's page title, a tap
 * selects its page, and a bar under the tabs follows the pager as it scrolls. The strip scrolls
 * sideways when the tabs don't fit; with setDistributeEvenly(true) the tabs share the width.
 */
class SlidingTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : HorizontalScrollView(context, attrs, defStyle) {

    /**
     * This is the scroll view's only child.
     */
    private val tabStrip = TabStrip(context)
    private var viewPager: ViewPager? = null
    private var distributeEvenly = false
    /**
     * Converted to pixels once, at construction.
     */
    private val titleOffset = dp(24)

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        // Holds the last state the pager reported. onPageSelected reads it to tell a drag apart
        // from a jump.
        private var scrollState = ViewPager.SCROLL_STATE_IDLE

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // Positions without a tab are ignored, so getChildAt below always has a child to
            // return.
            if (position < 0 || position >= tabStrip.childCount) return
            tabStrip.onViewPagerPageChanged(position, positionOffset)
            val selectedTab = tabStrip.getChildAt(position)
            // Halfway (0.5) off a 200 px wide tab, the strip scrolls 100 px past that tab's left
            // edge.
            val extraOffset = if (selectedTab != null) (positionOffset * selectedTab.width).toInt() else 0
            scrollToTab(position, extraOffset)
        }

        override fun onPageScrollStateChanged(state: Int) {
            scrollState = state
        }

        override fun onPageSelected(position: Int) {
            // A tap or a programmatic change jumps without scroll callbacks; move the bar here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0f)
                scrollToTab(position, 0)
            }
            // Runs on every page change, whether it came from a drag or a jump.
            updateSelectedTab(position)
        }
    }

    init {
        isHorizontalScrollBarEnabled = false
        isFillViewport = true
        // MATCH_PARENT together with isFillViewport stretches a short strip to this view's width.
        // Weighted tabs need that width to share.
        addView(tabStrip, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setDistributeEvenly(distributeEvenly: Boolean) {
        // Read only while tabs are being built.
        this.distributeEvenly = distributeEvenly
    }

    /**
     * Colours of the bar under the selected tab, used in turn from the first tab on.
     */
    fun setSelectedIndicatorColors(vararg colors: Int) {
        tabStrip.setSelectedIndicatorColors(*colors)
    }

    /**
     * Builds the tabs from the pager's adapter (no tabs without one) and follows its pages.
     */
    fun setViewPager(viewPager: ViewPager?) {
        // The old pager is unhooked first, so its scrolling no longer moves this strip.
        this.viewPager?.removeOnPageChangeListener(pageChangeListener)
        tabStrip.removeAllViews()

        this.viewPager = viewPager
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageChangeListener)
            populateTabStrip()
        }
    }

    private fun populateTabStrip() {
        val pager = viewPager ?: return
        // Without an adapter the strip stays empty.
        val adapter = pager.adapter ?: return

        for (i in 0 until adapter.count) {
            val tabView = createDefaultTabView(context)
            if (distributeEvenly) {
                // A width of 0 with a weight of 1 gives every tab an equal share of the strip,
                // whatever its text.
                val lp = tabView.layoutParams as LinearLayout.LayoutParams
                lp.width = 0
                lp.weight = 1f
            }
            tabView.text = adapter.getPageTitle(i)
            tabView.setOnClickListener { v ->
                for (index in 0 until tabStrip.childCount) {
                    // The index of the tapped view in the strip is its page number.
                    if (v === tabStrip.getChildAt(index)) {
                        pager.currentItem = index
                        return@setOnClickListener
                    }
                }
            }
            tabStrip.addView(tabView)
        }
        // No scroll callback arrives for the page that is already shown, so the bar and the
        // selection are placed here.
        tabStrip.onViewPagerPageChanged(pager.currentItem, 0f)
        updateSelectedTab(pager.currentItem)
    }

    private fun createDefaultTabView(context: Context): TextView {
        val textView = TextView(context)
        textView.gravity = Gravity.CENTER
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP.toFloat())
        textView.setTypeface(Typeface.DEFAULT_BOLD)
        textView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)

        val outValue = TypedValue()
        // If the theme does not define the attribute, the tab keeps no background.
        if (context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)) {
            textView.setBackgroundResource(outValue.resourceId)
        }
        textView.isAllCaps = true

        val padding = dp(TAB_VIEW_PADDING_DIPS)
        textView.setPadding(padding, padding, padding, padding)
        return textView
    }

    private fun updateSelectedTab(position: Int) {
        for (i in 0 until tabStrip.childCount) {
            tabStrip.getChildAt(i).isSelected = i == position
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Brings the scroll back to the current page when the view is attached.
        viewPager?.let { scrollToTab(it.currentItem, 0) }
    }

    private fun scrollToTab(tabIndex: Int, positionOffset: Int) {
        if (tabIndex < 0 || tabIndex >= tabStrip.childCount) return
        val selectedChild = tabStrip.getChildAt(tabIndex) ?: return

        // For tab 2 at left 300 px, offset 0 and titleOffset 72 px (24 dp at density 3), the
        // target is 228. Tab 0 with no offset stays at its left edge.
        // HorizontalScrollView.scrollTo clamps any target that falls out of range.
        var targetScrollX = selectedChild.left + positionOffset
        if (tabIndex > 0 || positionOffset > 0) {
            // Keep a bit of the previous tab in view.
            targetScrollX -= titleOffset
        }
        scrollTo(targetScrollX, 0)
    }

    /**
     * Truncates the result: 3 dp at density 1.5 gives 4 px.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    /**
     * The row of tabs; draws the bar under the selected tab, sliding between two tabs while the
     * pager scrolls.
     */
    private class TabStrip(context: Context) : LinearLayout(context) {
        // Pixel height of the bar drawn along the strip's bottom edge.
        private val indicatorThickness: Int
        private val indicatorPaint = Paint()
        private var indicatorColors = intArrayOf(DEFAULT_INDICATOR_COLOR)
        // The page and its fraction toward the next page, as last set by onViewPagerPageChanged.
        // onDraw reads both.
        private var selectedPosition = 0
        private var selectionOffset = 0f

        init {
            // LinearLayout skips onDraw by default, and the bar would not be painted without this
            // call.
            setWillNotDraw(false)
            orientation = HORIZONTAL
            indicatorThickness = (SELECTED_INDICATOR_THICKNESS_DIPS * resources.displayMetrics.density).toInt()
        }

        fun setSelectedIndicatorColors(vararg colors: Int) {
            // An empty argument list falls back to the default colour, which keeps colorAt's
            // modulo from dividing by zero.
            indicatorColors = if (colors.isEmpty()) intArrayOf(DEFAULT_INDICATOR_COLOR) else colors.copyOf()
            invalidate()
        }

        fun onViewPagerPageChanged(position: Int, positionOffset: Float) {
            selectedPosition = position
            selectionOffset = positionOffset
            invalidate()
        }

        // Colours repeat across the tabs: with two colours, tab 3 uses the second one (3 % 2 = 1).
        private fun colorAt(position: Int): Int = indicatorColors[position % indicatorColors.size]

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // Nothing is drawn before the tabs exist.
            if (childCount == 0 || selectedPosition >= childCount) return

            val selectedTitle = getChildAt(selectedPosition)
            var left = selectedTitle.left
            var right = selectedTitle.right
            var color = colorAt(selectedPosition)

            // The bar slides only while the pager is moving toward a tab that exists.
            if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                val nextColor = colorAt(selectedPosition + 1)
                if (color != nextColor) {
                    color = blendColors(nextColor, color, selectionOffset)
                }
                val nextTitle = getChildAt(selectedPosition + 1)
                // At offset 0.25, with the current left at 0 and the next tab's left at 200, left
                // = 0.25*200 + 0.75*0 = 50.
                left = (selectionOffset * nextTitle.left + (1.0f - selectionOffset) * left).toInt()
                right = (selectionOffset * nextTitle.right + (1.0f - selectionOffset) * right).toInt()
            }

            indicatorPaint.color = color
            canvas.drawRect(left.toFloat(), (height - indicatorThickness).toFloat(),
                right.toFloat(), height.toFloat(), indicatorPaint)
        }

        /**
         * Mixes two colours: ratio 1 gives color1, 0 gives color2.
         */
        private fun blendColors(color1: Int, color2: Int, ratio: Float): Int {
            // With red as the next colour, blue as the current one and a ratio of 0.25, the result
            // is (63, 0, 191). Color.rgb drops both alphas and returns an opaque colour.
            val inverse = 1f - ratio
            val r = Color.red(color1) * ratio + Color.red(color2) * inverse
            val g = Color.green(color1) * ratio + Color.green(color2) * inverse
            val b = Color.blue(color1) * ratio + Color.blue(color2) * inverse
            return Color.rgb(r.toInt(), g.toInt(), b.toInt())
        }
    }

    companion object {
        private const val TAB_VIEW_PADDING_DIPS = 16
        private const val TAB_VIEW_TEXT_SIZE_SP = 12
        private const val SELECTED_INDICATOR_THICKNESS_DIPS = 3
        /**
         * The literal does not fit in an Int, so toInt keeps its 32 bits as a negative ARGB value.
         */
        private const val DEFAULT_INDICATOR_COLOR = 0xFF33B5E5.toInt()
    }
}
