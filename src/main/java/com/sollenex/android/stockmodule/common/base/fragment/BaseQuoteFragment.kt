package com.sollenex.android.stockmodule.common.base.fragment

import android.view.LayoutInflater
import android.view.View
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedBaseFragment
import com.sollenex.temp.page.PageRefreshListener

/**
 * Base of the quote center pages. The root view is kept across view re-creation, layouts are
 * inflated with the stock module theme, and the host's refresh hooks reach the page.
 */
abstract class BaseQuoteFragment : ThemedBaseFragment(), PageRefreshListener {
    protected var rootView: View? = null

    /** The themed inflater; set in onCreateView, so subclasses use it after super.onCreateView. */
    protected val timelineLoader: LayoutInflater
        get() = themedInflater

    override fun onScrollToTop() {
        scrollToTopAndRefresh()
    }

    override fun refresh() {
        refreshData()
    }
}
