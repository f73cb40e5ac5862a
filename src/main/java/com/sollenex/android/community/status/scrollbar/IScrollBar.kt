/*
 * Contracts that combine an app bar and a list into one scroll bar. Each part attaches to an
 * adapter, the adapter attaches to a root view, and the root view asks the adapter for extent,
 * offset and range.
 */
package com.sollenex.android.community.status.scrollbar

interface IScrollBar {

    interface IAppbarScrollView {
        val appbarScrollRange: Int
        val appbarScrollOffset: Int
        fun attachAdapter(adapter: IScrollBarAdapter)
    }

    interface IListScrollView {
        val listScrollRange: Int
        fun attachAdapter(adapter: IScrollBarAdapter)
        val listScrollOffset: Int
    }

    interface IScrollBarAdapter {
        fun attachRootScrollView(scrollView: RootScrollView)
        val scrollExtent: Int
        fun getScrollOffset(): Int
        val scrollRange: Int
        fun awakenScrollBars()
    }

    interface RootScrollView {
        val rootViewHeight: Int
        fun awakenRootScrollBars(): Boolean
    }
}
