/*
 * Draws a divider after each RecyclerView item and reserves matching space for it. In a vertical
 * list the divider sits below each row, and in a horizontal list it sits to the right of each
 * column. The divider starts as the theme's listDivider drawable and can be replaced by
 * setDivider, or by addLineDivider and addInsetDivider, which wrap a drawable in an InsetDrawable
 * padded along the divider's length. getItemOffsets reserves intrinsicHeight or intrinsicWidth per
 * item, and onDraw paints the divider into that strip; when showBottomDivider is false, both skip
 * the last adapter item. Set the orientation before addInsetDivider, because it picks the inset
 * sides from the current orientation.
 */
package com.sollenex.android.stockmodule.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.stockmodule.R

/**
 * 分割线
 *
 * 支持横排／竖排
 */
class DividerDecoration(context: Context, orientation: Int, isShowBottomDivider: Boolean) : RecyclerView.ItemDecoration() {

    /**
     * Holds only DividerItemDecoration.HORIZONTAL or VERTICAL, because it is written only through
     * setOrientation, which init calls.
     */
    private var orientation: Int = 0
    private var showBottomDivider = isShowBottomDivider
    /**
     * Scratch rect reused for every child on each draw pass and filled by
     * getDecoratedBoundsWithMargins.
     */
    private val bounds = Rect()
    /**
     * Stays null when the theme has no listDivider, in which case onDraw draws nothing and
     * getItemOffsets reserves no space.
     */
    private var divider: Drawable? = null

    init {
        // Reads the theme's android:listDivider attribute; the TypedArray is recycled once the
        // drawable has been taken out.
        val array = context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider))
        divider = array.getDrawable(0)
        array.recycle()
        setOrientation(orientation)
    }

    fun setOrientation(orientation: Int) {
        // Any value other than the two DividerItemDecoration constants throws, so a bad
        // constructor argument fails construction.
        if (orientation != DividerItemDecoration.HORIZONTAL && orientation != DividerItemDecoration.VERTICAL) {
            throw IllegalArgumentException("Invalid orientation. It should be either HORIZONTAL or VERTICAL")
        }
        this.orientation = orientation
    }

    /**
     * Nothing here invalidates the list, so the new drawable's size and look are used on the next
     * layout and draw pass.
     */
    fun setDivider(drawable: Drawable) {
        this.divider = drawable
    }

    /**
     * 添加线型分割线, start 和 end 作边距使用
     */
    fun addLineDivider(start: Int, end: Int, context: Context) {
        val divider = ShapeDrawable(RectShape())
        // The 1 px intrinsic height is the line's thickness, both in the bottom offset and in the
        // drawn strip of a vertical list.
        divider.setIntrinsicHeight(1)
        divider.paint.color = DisplayUtils.getThemeColor(R.attr.attr_toolbar_line_color, context)
        addInsetDivider(divider, start, end)
    }

    /**
     * 给 divider 增加两端边距
     */
    fun addInsetDivider(drawable: Drawable, start: Int, end: Int) {
        var divider = drawable
        // A vertical list has horizontal lines, so start and end become left and right insets; a
        // horizontal list has vertical lines, so they become top and bottom insets. Example:
        // vertical, start 16, end 0 gives InsetDrawable(d, 16, 0, 0, 0), and the line begins 16 px
        // in from the left of its bounds.
        divider = if (orientation == DividerItemDecoration.VERTICAL)
            InsetDrawable(divider, start, 0, end, 0)
        else
            InsetDrawable(divider, 0, start, 0, end)
        setDivider(divider)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.layoutManager == null || divider == null) {
            return
        }
        if (orientation == DividerItemDecoration.VERTICAL) {
            drawVertical(canvas, parent, state)
        } else {
            drawHorizontal(canvas, parent, state)
        }
    }

    private fun drawVertical(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // save and restore bracket the clipRect so the clip does not carry over to later drawing
        // on the same canvas.
        canvas.save()
        val left: Int
        val right: Int

        // With clipToPadding, the line spans only the padded content width and is clipped to the
        // padded area; otherwise it spans the full width.
        if (parent.clipToPadding) {
            left = parent.paddingLeft
            right = parent.width - parent.paddingRight
            canvas.clipRect(
                left, parent.paddingTop, right,
                parent.height - parent.paddingBottom
            )
        } else {
            left = 0
            right = parent.width
        }

        val childCount = parent.childCount
        // Adapter index of the final item; it is -1 when the adapter is empty.
        val lastChild = state.itemCount - 1
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            // Example: with 10 items lastChild is 9, so the child at position 9 gets no divider,
            // matching the zero offset that getItemOffsets gives it.
            if (!showBottomDivider && position >= lastChild) {
                // we dont draw bottom dividers.
                continue
            }
            // The decorated bounds include the offset reserved in getItemOffsets. Adding
            // translationY keeps the line attached to a child that is animating. Example:
            // decorated bottom 200 and divider height 1 draw the line from 199 to 200.
            parent.getDecoratedBoundsWithMargins(child, bounds)
            val bottom = bounds.bottom + Math.round(child.translationY)
            val top = bottom - divider!!.intrinsicHeight
            divider!!.setBounds(left, top, right, bottom)
            divider!!.draw(canvas)
        }
        canvas.restore()
    }

    private fun drawHorizontal(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        canvas.save()
        val top: Int
        val bottom: Int

        if (parent.clipToPadding) {
            top = parent.paddingTop
            bottom = parent.height - parent.paddingBottom
            canvas.clipRect(
                parent.paddingLeft, top,
                parent.width - parent.paddingRight, bottom
            )
        } else {
            top = 0
            bottom = parent.height
        }

        val childCount = parent.childCount
        val lastChild = state.itemCount - 1
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (!showBottomDivider && position >= lastChild) {
                // we dont draw right dividers.
                continue
            }
            // Mirrors drawVertical on the x axis: the right edge of the decorated bounds plus
            // translationX, with the divider width measured back from that edge.
            parent.layoutManager!!.getDecoratedBoundsWithMargins(child, bounds)
            val right = bounds.right + Math.round(child.translationX)
            val left = right - divider!!.intrinsicWidth
            divider!!.setBounds(left, top, right, bottom)
            divider!!.draw(canvas)
        }
        canvas.restore()
    }

    /**
     * Uses the same last-item rule as drawVertical and drawHorizontal, so no empty gap is left
     * where no divider is painted.
     */
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        if (divider == null) {
            outRect.set(0, 0, 0, 0)
            return
        }
        if (orientation == DividerItemDecoration.VERTICAL) {
            val lastChild = state.itemCount - 1
            val position = parent.getChildAdapterPosition(view)
            if (!showBottomDivider && position >= lastChild) {
                // we dont draw bottom dividers.
                outRect.set(0, 0, 0, 0)
                return
            }
            // The bottom offset equals the divider height, so the strip that drawVertical paints
            // lies exactly inside it.
            outRect.set(0, 0, 0, divider!!.intrinsicHeight)
        } else {
            val lastChild = state.itemCount - 1
            val position = parent.getChildAdapterPosition(view)
            if (!showBottomDivider && position >= lastChild) {
                // we dont draw right dividers.
                outRect.set(0, 0, 0, 0)
                return
            }
            // The right offset equals the divider width, which is the strip that drawHorizontal
            // paints into.
            outRect.set(0, 0, divider!!.intrinsicWidth, 0)
        }
    }
}
