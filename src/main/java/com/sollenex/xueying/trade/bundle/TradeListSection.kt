package com.sollenex.xueying.trade.bundle

import android.content.Context
import android.view.View
import android.widget.ListAdapter
import com.sollenex.android.commonui.tab.TabItemListener
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.foundation.error.SNBFApiError
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.xueying.trade.TradeAuthHelper
import com.sollenex.xueying.trade.account.model.TradeAccount

/**
 * One tab of the trade list (TradeListController): while its tab is selected its adapter fills the
 * host list and refresh loads its rows; the tab title shows how many rows came. TabChangeDispatcher
 * sends onDeactivated to the tab that becomes selected, onActivated when it is tapped again and
 * onReset to every tab before a change.
 */
abstract class TradeListSection(
    protected val context: Context?,
    protected val listView: HostProvider?,
    protected val bundleHost: OrderBundleHost,
    protected val tradeAccount: TradeAccount,
    private val showEmptyView: Boolean
) : TabItemListener {
    private var titleListener: TabTitleListener? = null
    private var emptyView: View? = null
    private var selected = false
    private val title by lazy { TradeListTitle(titleText()) }

    protected abstract val adapter: ListAdapter

    protected abstract fun titleText(): String

    protected abstract fun load()

    fun titleItem(): TradeListTitle = title

    fun setTitleListener(listener: TabTitleListener) {
        titleListener = listener
    }

    fun setEmptyView(view: View) {
        emptyView = view
    }

    /**
     * Sections with amounts to mask follow the host's hide flag; others ignore it.
     */
    open fun setEnabled(enabled: Boolean) {
    }

    /**
     * Polled by the host: only the selected tab loads, and not while the host disables refreshing.
     */
    fun refresh() {
        if (!selected || bundleHost.isRefreshDisabled) return
        load()
    }

    open fun hide() {
    }

    open fun release() {
    }

    override fun onDeactivated() {
        selected = true
        listView?.setAdapter(adapter)
        load()
    }

    override fun onActivated() {
        load()
    }

    override fun onReset() {
        selected = false
    }

    /**
     * The tab shows the total; the empty view shows when nothing came, if this list shows one.
     */
    protected fun onLoaded(total: Int) {
        title.total = total
        titleListener?.updateTitle(title)
        if (selected) {
            emptyView?.visibility = if (total == 0 && showEmptyView) View.VISIBLE else View.GONE
        }
        bundleHost.finishRefresh()
    }

    /**
     * An expired trade token is left to the host, which logs in again; other errors are reported.
     */
    protected fun onFailed(e: SNBFClientException?) {
        bundleHost.finishRefresh()
        if (e is SNBFApiError && TradeAuthHelper.isTokenExpiredCode(e.errorCode)) return
        ErrorNotifier.reportError(e)
    }
}
