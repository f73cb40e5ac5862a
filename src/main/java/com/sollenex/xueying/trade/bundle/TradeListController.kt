/*
 * Builds the tabbed holdings and entrust sections shown inside a host list: one section per menu
 * type, a header strip of tab titles and a hidden footer empty view, with tab changes wired to the
 * sections. The order of menuList sets the tab order and which title each index refers to.
 * showEmpty and restoreContent swap the list between a placeholder adapter and the remembered real
 * adapter, and refreshSections only acts while the tab strip is visible.
 */
package com.sollenex.xueying.trade.bundle

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.AbsListView
import android.widget.HeaderViewListAdapter
import android.widget.LinearLayout
import android.widget.ListAdapter
import com.sollenex.android.commonui.tab.OnTabChangeListener
import com.sollenex.android.commonui.tab.TabChangeDispatcher
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.account.model.TradeAccount
import com.sollenex.xueying.trade.fragment.TradeHomeFragment

class TradeListController(private val context: Context?, private val listView: HostProvider?, private val bundleHost: OrderBundleHost, menuList: ArrayList<Int>, private val tradeAccount: TradeAccount, private val showEmptyView: Boolean = true) {
    private var entrustSection: EntrustSection? = null
    private var holdingsSection: HoldingsSection? = null
    private var indicatorManager: TabChangeDispatcher? = null
    private var indicatorView: TradeListIndicatorView? = null
    private var contentAdapter: ListAdapter? = null
    private var emptyView: View? = null
    /**
     * Titles are kept in menuList order, and selectTitleForType relies on these indexes matching
     * positions in menuList.
     */
    private var titleItems = ArrayList<TradeListTitle>()
    private var menuList = ArrayList<Int>()
    /**
     * The placeholder that showEmpty puts on the list; refreshContentAdapter never records it as
     * the content adapter.
     */
    private val emptyAdapter = FakeAdapter(context)

    /**
     * The order matters because sections must exist before the strip collects their titles and
     * listeners, and before the empty view is handed to them.
     */
    init {
        this.menuList = menuList
        createSections()
        setupIndicator()
        setupEmptyView()
    }

    private fun createSections() {
        for (menuType in menuList) {
            // Any other type value is ignored, so it gets no section and no tab.
            if (menuType == holdingsType) {
                holdingsSection = HoldingsSection(context, listView, bundleHost, tradeAccount, showEmptyView)
            } else if (menuType == entrustType) {
                entrustSection = EntrustSection(context, listView, bundleHost, tradeAccount, showEmptyView)
            }
        }
    }

    private fun setupIndicator() {
        // With no menu types, indicatorView stays null, so refreshSections never does anything.
        if (menuList.isEmpty()) return

        menuList.forEach { menuType ->
            if (menuType == holdingsType) {
                holdingsSection?.let { titleItems.add(it.titleItem()) }
            } else if (menuType == entrustType) {
                entrustSection?.let { titleItems.add(it.titleItem()) }
            }
        }
        indicatorView = TradeListIndicatorView(context, titleItems)

        // The strip is wrapped in a vertical layout with list layout params so that it can be
        // added as a list header.
        val linearLayoutIndicator = LinearLayout(context)
        linearLayoutIndicator.orientation = 1
        linearLayoutIndicator.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT)
        linearLayoutIndicator.addView(indicatorView)

        listView?.addHeaderView(linearLayoutIndicator)
        indicatorManager = TabChangeDispatcher(indicatorView!!)
        menuList.forEach { menuType ->
            if (menuType == holdingsType) {
                // Each section is added to the dispatcher as an item listener and given the strip
                // as its TabTitleListener, so its updateTitle calls reach the tab text.
                indicatorManager!!.addItemListener(holdingsSection)
                holdingsSection?.setTitleListener(indicatorView!!)
            } else if (menuType == entrustType) {
                indicatorManager!!.addItemListener(entrustSection)
                entrustSection?.setTitleListener(indicatorView!!)
                // Only the entrust section is enabled here; holdings waits for setHoldingsEnabled.
                entrustSection?.setEnabled(true)
            }
        }
        // Any tab change asks the host to refetch fund info, but only when the host is a
        // TradeHomeFragment.
        indicatorManager!!.setSelectionListener(OnTabChangeListener { _, _, _, _ ->
            (bundleHost as? TradeHomeFragment)?.fetchFundInfo(false)
        })
        // Selects the first type in menuList, for example entrust when built by createDefault.
        indicatorView!!.setSelect(titleItems[0])
        refreshContentAdapter()
    }

    private fun setupEmptyView() {
        // The view starts hidden and sits in a wrap-content footer, and the same instance is
        // handed to every section.
        val emptyView = LayoutInflater.from(context).inflate(R.layout.xy_trade_widget_empty_view, null).also { view ->
            view.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT)
            view.visibility = View.GONE
            val linearLayoutEmpty = LinearLayout(view.context)
            linearLayoutEmpty.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT)
            linearLayoutEmpty.addView(view)
            listView?.addFooterView(linearLayoutEmpty)
            this.emptyView = view
        }
        menuList.forEach { menuType ->
            if (menuType == holdingsType) {
                holdingsSection?.setEmptyView(emptyView)
            } else if (menuType == entrustType) {
                entrustSection?.setEmptyView(emptyView)
            }
        }
    }

    fun refreshSections() {
        // Returns early while the strip is missing or hidden, so sections are not refreshed while
        // the placeholder is shown.
        if (indicatorView == null || indicatorView?.visibility != View.VISIBLE) return
        holdingsSection?.refresh()
        entrustSection?.refresh()
    }

    fun hideSections() {
        entrustSection?.hide()
        holdingsSection?.hide()
    }

    fun release() {
        // Only the holdings section is released; entrust gets no release call.
        holdingsSection?.release()
    }

    fun showEmpty() {
        indicatorView?.visibility = View.GONE
        emptyView?.visibility = View.GONE
        // The real adapter is recorded before the placeholder replaces it, so restoreContent can
        // put it back.
        refreshContentAdapter()
        listView?.setAdapter(emptyAdapter)
    }

    // Remembers the real content adapter, unwrapping the header/footer wrapper and skipping the placeholder
    private fun refreshContentAdapter() {
        var adapter: ListAdapter? = null
        if (listView?.getAdapter() is HeaderViewListAdapter) {
            adapter = (listView?.getAdapter() as HeaderViewListAdapter).wrappedAdapter
        } else {
            adapter = listView?.getAdapter()
        }

        // A null adapter also passes this check and clears contentAdapter, while the placeholder
        // leaves the previous value in place.
        if (adapter !is FakeAdapter) {
            contentAdapter = adapter
        }
    }

    fun restoreContent() {
        refreshContentAdapter()
        indicatorView?.visibility = View.VISIBLE
        // If no real adapter was ever recorded, the list keeps the placeholder.
        contentAdapter?.let { listView?.setAdapter(it) }
        // This runs after the strip is made visible, because refreshSections would otherwise
        // return early.
        refreshSections()
    }

    fun getItem(position: Int): Any? {
        refreshContentAdapter()
        // Returns null when there is no adapter or position is at least its count. Positions index the
        // unwrapped adapter, so header rows are not counted.
        return if (contentAdapter != null && contentAdapter!!.count > position) contentAdapter!!.getItem(position) else null
    }

    fun setHoldingsEnabled(enabled: Boolean) {
        menuList.forEach { menuType ->
            if (menuType == holdingsType) {
                holdingsSection?.setEnabled(enabled)
            }
        }
    }

    fun selectTitleForType(type: Int) {
        // The type must be in menuList, since indexOf returns its position there and that position
        // is used as an index into titleItems.
        indicatorView?.setSelect(titleItems[menuList.indexOf(type)])
    }

    /**
     * These type codes fill menuList; the two factories differ in tab order and in whether
     * showEmptyView is passed.
     */
    companion object {
        var holdingsType = 1
            private set
        var entrustType = 2
            private set

        fun create(context: Context?, listView: HostProvider?, bundleHost: OrderBundleHost, tradeAccount: TradeAccount, showEmptyView: Boolean): TradeListController {
            return TradeListController(context, listView, bundleHost, ArrayList<Int>().also { types ->
                types.add(holdingsType)
                types.add(entrustType)
            }, tradeAccount, showEmptyView)
        }

        /**
         * Entrust comes first, so its tab is selected initially, and showEmptyView stays at its
         * default of true.
         */
        fun createDefault(context: Context?, listView: HostProvider?, bundleHost: OrderBundleHost, tradeAccount: TradeAccount): TradeListController {
            return TradeListController(context, listView, bundleHost, ArrayList<Int>().also { types ->
                types.add(entrustType)
                types.add(holdingsType)
            }, tradeAccount)
        }
    }
}
