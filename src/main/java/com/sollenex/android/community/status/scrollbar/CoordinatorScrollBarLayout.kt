/*
 * A CoordinatorLayout that draws its own vertical scroll bar. It takes the bar's extent, offset
 * and range from an attached adapter and falls back to the CoordinatorLayout values when none is
 * set.
 */
package com.sollenex.android.community.status.scrollbar

import android.content.Context
import android.util.AttributeSet

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.sollenex.android.community.status.scrollbar.IScrollBar.IScrollBarAdapter

class CoordinatorScrollBarLayout @kotlin.jvm.JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CoordinatorLayout(context, attrs, defStyleAttr), IScrollBar.RootScrollView {

    /**
     * This stays null until setAdapter is called, and each compute method then uses the superclass
     * result.
     */
    private var scrollBarAdapter: IScrollBarAdapter? = null

    init {
        // the layout draws its own scroll bars
        setWillNotDraw(false)
    }

    override fun computeVerticalScrollExtent(): Int {
        return scrollBarAdapter?.scrollExtent ?: super.computeVerticalScrollExtent()
    }

    override fun computeVerticalScrollOffset(): Int {
        return scrollBarAdapter?.getScrollOffset() ?: super.computeVerticalScrollOffset()
    }

    override fun computeVerticalScrollRange(): Int {
        return scrollBarAdapter?.scrollRange ?: super.computeVerticalScrollRange()
    }

    override fun awakenRootScrollBars() = awakenScrollBars()

    /**
     * The adapter is linked back to this view right away, which it needs before it can report an
     * extent.
     */
    fun setAdapter(adapter: IScrollBarAdapter) {
        this.scrollBarAdapter = adapter
        adapter.attachRootScrollView(this)
    }

    /**
     * This is the measured height, which is 0 until the first measure pass.
     */
    override val rootViewHeight: Int
        get() = measuredHeight
}
