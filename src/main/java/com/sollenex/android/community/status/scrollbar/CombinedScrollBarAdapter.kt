/*
 * Presents an app bar and a list as one scrollable view for a root view's scroll bar. Ranges and
 * offsets are sums of the two parts, and the extent is the root view's height.
 */
package com.sollenex.android.community.status.scrollbar

import com.sollenex.android.community.status.scrollbar.IScrollBar.IAppbarScrollView
import com.sollenex.android.community.status.scrollbar.IScrollBar.IListScrollView
import com.sollenex.android.community.status.scrollbar.IScrollBar.IScrollBarAdapter
import com.sollenex.android.community.status.scrollbar.IScrollBar.RootScrollView

/**
 * 合并两个可滚动的View，模仿成一个可滚动的View
 */
class CombinedScrollBarAdapter(private val appbarScrollView: IAppbarScrollView, private var listScrollView: IListScrollView) : IScrollBarAdapter {

    /**
     * This is set only by attachRootScrollView. Reading scrollExtent or calling awakenScrollBars
     * before then throws UninitializedPropertyAccessException.
     */
    private lateinit var mRootScrollView: RootScrollView

    /**
     * Both parts are registered with the adapter as soon as it is built.
     */
    init {
        appbarScrollView.attachAdapter(this)
        listScrollView.attachAdapter(this)
    }

    override val scrollExtent: Int
        get() = mRootScrollView.rootViewHeight

    /**
     * For example, an app bar range of 300 plus a list range of 2000 gives 2300.
     */
    override val scrollRange: Int
        get() = appbarScrollView.appbarScrollRange + listScrollView.listScrollRange

    override fun getScrollOffset(): Int = appbarScrollView.appbarScrollOffset + listScrollView.listScrollOffset

    override fun attachRootScrollView(rootScrollView: RootScrollView) {
        mRootScrollView = rootScrollView
    }

    override fun awakenScrollBars() {
        mRootScrollView.awakenRootScrollBars()
    }

    /**
     * Only the new list is attached here. The earlier list is not told to drop this adapter.
     */
    fun setListScrollView(listScrollView: IListScrollView) {
        this.listScrollView = listScrollView
        listScrollView.attachAdapter(this)
    }
}
