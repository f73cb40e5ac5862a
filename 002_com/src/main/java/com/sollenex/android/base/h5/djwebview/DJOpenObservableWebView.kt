package com.sollenex.android.base.h5.djwebview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewParent
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.GridView
import android.widget.HorizontalScrollView
import android.widget.ScrollView
import androidx.viewpager.widget.ViewPager

open class DJOpenObservableWebView : WebView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setOnScrollListener(scrollViewListener: OnScrollListener) {
        this.scrollListener = scrollViewListener
    }

    interface OnScrollListener {
        fun onScrolled(initialTop: Int, finalTop: Int, isScrollUp: Boolean)
    }

    /**
     * Horizontal-only scrolls leave oldt equal to t and fire no callback. For example, oldt 300
     * and t 120 gives onScrolled(300, 120, true).
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        if (oldt < t) {
            scrollListener?.onScrolled(oldt, t, false)
        } else if (oldt > t) {
            scrollListener?.onScrolled(oldt, t, true)
        }
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // On touch down the nearest scrollable ancestor is told not to intercept, so this view
        // receives the gesture first.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            val parent = findScrollableParent(this)
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        return super.onTouchEvent(ev)
    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        val parent = findScrollableParent(this)
        // Once horizontal scroll is clamped at an edge, interception is allowed again, so a parent
        // such as ViewPager can take the swipe.
        parent?.requestDisallowInterceptTouchEvent(!clampedX)
    }

    /**
     * Walks up to the first known scrollable container. If none is found, it returns the first
     * non-View parent, such as the window root.
     */
    private fun findScrollableParent(view: View): ViewParent? {
        val parent = view.parent ?: return null
        return when (parent) {
            is ViewPager, is AbsListView, is ScrollView, is HorizontalScrollView, is GridView -> parent
            is View -> findScrollableParent(parent)
            else -> parent
        }
    }

    private var scrollListener: OnScrollListener? = null
}
