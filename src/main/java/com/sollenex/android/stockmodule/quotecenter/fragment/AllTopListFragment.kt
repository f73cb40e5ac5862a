/*
 * Shows a paged, sortable table of stock quotes compared across H and A listings, for a market and
 * source passed in the fragment arguments. onCreate reads the arguments and builds the adapter
 * over the shared quotes list and column lists. onViewCreated wires header, row, refresh and
 * load-more callbacks, then requests the first page. Every request goes through loadQuotes with
 * the current marketCode, sortField, sortOrder and page; results replace or extend quotes, rows
 * with a repeated A-share symbol are dropped, and updateViewState toggles the empty view and stops
 * the spinners.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.collection.ArraySet
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.FinanceNameLabels
import com.sollenex.android.stockmodule.StockCodeMapper
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment
import com.sollenex.android.stockmodule.model.AHStockQuote
import com.sollenex.android.stockmodule.quotecenter.activity.StockAllTopListActivity
import com.sollenex.android.stockmodule.quotecenter.adapter.AhQuoteTableAdapter
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.RefreshableScrollTable
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTable
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTableAdapter2
import com.sollenex.android.stockmodule.quotecenter.topliststore.TopListCache
import com.sollenex.stock.StockDetailNavigator
import com.sollenex.temp.stock.Stock

class AllTopListFragment : ThemedFragment() {

    private var scrollTable: RefreshableScrollTable? = null
    private var adapter: AhQuoteTableAdapter? = null
    private var emptyView: View? = null
    /**
     * Set true when a request starts and false when it answers or fails; onResume checks it so it
     * doesn't start a second request while one is running.
     */
    private var loading: Boolean = false
    private var sortOrder: String? = null
    private var sortField: String? = null
    private var marketCode: String? = null
    /**
     * The adapter gets this same list instance in setupAdapter, so it is only ever changed in
     * place (clear, addAll, remove) and never reassigned; notifyDataSetChanged then redraws from
     * it.
     */
    private val quotes = ArrayList<AHStockQuote>()
    private val pageSize = 50
    /**
     * Page numbers start at 1; load-more increments before the request, and a failed request rolls
     * the number back.
     */
    private var page = 1
    private val tabNames = ArrayList<String>()
    private val tabKeys = ArrayList<String>()
    /**
     * Index into tabKeys and tabNames; 3 is "premium".
     */
    private var selectedTab = 3
    private var market = "HK"
    private var ggtSource = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any view exists, so the adapter is already built when bindTable passes it to
        // the table.
        setupAdapter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return themedInflater.inflate(R.layout.fragment_stock_all_top_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindTable()
        // bindTable runs first so the table and empty view are set when the response handlers
        // update them.
        loadQuotes()
    }

    override fun onResume() {
        super.onResume()
        // On first display onViewCreated has already started a load, so loading is true and
        // nothing more is requested; later resumes retry only when the list is still empty.
        if (quotes.isEmpty() && !loading) {
            reloadFromFirstPage()
        }
    }

    private fun bindTable() {
        scrollTable = view?.findViewById(R.id.scroll_table)
        scrollTable?.setHeaderClickListener(object : ScrollableTable.HeaderClickListener {
            override fun onClick(column: Int, view: View) {
                selectTab(column)
            }

        })
        scrollTable?.setRowClickListener(object : ScrollableTable.RowClickListener {
            override fun onClick(row: Int) {
                openStock(row)
            }

        })
        scrollTable?.setTableAdapter(adapter as ScrollableTableAdapter2<*, *>?)
        scrollTable?.smartRefreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadNextPage()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                reloadFromFirstPage()
                val event = TrackEvent(2800, 79)
                event.addProperty("tab", TopListCache.getMarketLabel(market, ggtSource))
                EventFacade.report(event)
            }
        })
        emptyView = view?.findViewById(R.id.empty_view_for_list)
    }

    private fun setupAdapter() {
        initArguments()
        adapter = AhQuoteTableAdapter(quotes, tabNames, tabKeys, intArrayOf(0), selectedTab, sortOrder, isHkMarket)
    }

    /**
     * && binds tighter than ||, so this is true for "HK", or for "GGT" with source "2"; for
     * example, "GGT" with "1" gives false and marketCode "cn".
     */
    private val isHkMarket get() = "HK" == market || "GGT" == market && "2" == ggtSource

    private fun initArguments() {
        // Without arguments the default "HK" stays, and ggtSource falls back to "".
        market = arguments?.getString(argMarketKey) ?: market
        ggtSource = arguments?.getString(argGgtSourceKey) ?: ""
        marketCode = if (isHkMarket) "hk" else "cn"
        // The order of these keys fixes the column indices that header clicks and selectedTab use.
        tabKeys.add("name")
        tabKeys.add("percent_hk")
        tabKeys.add("percent_cn")
        tabKeys.add("premium")
        tabKeys.add("pe_ttm")
        tabKeys.add("current_year_percent")
        tabKeys.add("turnover_rate")
        tabKeys.add("volume")
        tabKeys.add("amount")
        tabKeys.add("percent5m")
        tabKeys.add("market_capital")
        tabKeys.add("pb")
        tabKeys.add("dividend_yield")
        tabKeys.add("volume_ratio")
        tabKeys.add("amplitude")
        tabKeys.add("followers")
        tabKeys.add("main_net_inflows")
        tabKeys.add("total_shares")
        tabKeys.add("float_shares")
        selectedTab = 3
        sortOrder = "desc"
        // Labels come from the key lookup, then columns 1 to 3 get fixed labels.
        for (i in tabKeys.indices) {
            tabNames.add(FinanceNameLabels.getFieldLabel(tabKeys[i]))
        }
        tabNames[1] = "H股"
        tabNames[2] = "A股"
        tabNames[3] = "溢价(H/A)"
        // The first load sorts by "premium", descending.
        sortField = tabKeys[selectedTab]
    }

    private fun loadNextPage() {
        ++page
        loadQuotes()
    }

    fun reloadFromFirstPage() {
        page = 1
        loadQuotes()
    }

    private fun loadQuotes() {
        loading = true
        StockModuleManager.getInstance().basicApi.getAhStockCompare(marketCode, sortField, sortOrder, page, pageSize, object : ResponseListener<ArrayList<AHStockQuote>> {
            override fun onResponse(response: ArrayList<AHStockQuote>) {
                loading = false
                onQuotesLoaded(response)
                updateViewState()
            }

            override fun onErrorResponse(exception: SNBFClientException) {
                loading = false
                // Page 1 stays 1; for example, a failed page 3 goes back to 2, so the next
                // load-more asks for 3 again.
                if (page > 1) --page
                updateViewState()
            }
        })
    }

    private fun onQuotesLoaded(quotes: ArrayList<AHStockQuote>) {
        // An empty page turns off load-more and returns early, so the rows already shown stay,
        // even on a page 1 refresh.
        scrollTable?.smartRefreshLayout?.setEnableLoadMore(!quotes.isEmpty())
        if (quotes.isEmpty()) return
        // Page 1 replaces the rows and later pages append to them.
        if (page == 1) this.quotes.clear()
        this.quotes.addAll(quotes)
        removeDuplicates(this.quotes)
        scrollTable?.notifyDataSetChanged()
        if (page == 1) {
            scrollTable?.scrollToPosition(0)
        }
    }

    // 从后往前遍历，去掉 A 股代码重复的较早条目
    private fun removeDuplicates(quotes: ArrayList<AHStockQuote>) {
        if (quotes.isEmpty()) {
            return
        }
        val set = ArraySet<String>()
        // Walking back keeps the last occurrence; for example, symbols [X, Y, X] become [Y, X].
        var iterator = quotes.listIterator(quotes.size)
        while (iterator.hasPrevious()) {
            val quote = iterator.previous()
            if (set.contains(quote.symbolCn)) {
                iterator.remove()
            }
            // Adding a symbol that is already in the set leaves it unchanged.
            set.add(quote.symbolCn)
        }
    }

    private fun updateViewState() {
        if (quotes.isEmpty()) {
            emptyView?.visibility = View.VISIBLE
        } else {
            emptyView?.visibility = View.GONE
        }
        // Both are called because this runs after either a refresh or a load-more.
        scrollTable?.smartRefreshLayout?.finishLoadMore()
        scrollTable?.smartRefreshLayout?.finishRefresh()
        val activity = activity
        // The hosting activity may run its own refresh animation, which is stopped here as well.
        if (activity is StockAllTopListActivity) {
            activity.stopRefreshAnimation()
        }
    }

    private fun selectTab(column: Int) {
        // The adapter toggles and returns the order for the clicked column; the header column
        // index doubles as the index into tabKeys.
        sortOrder = adapter?.toggleSort(column)
        selectedTab = column
        sortField = tabKeys[column]
        scrollTable?.refreshHeader()
        // A new sort changes the row order on the server, so paging restarts at 1.
        reloadFromFirstPage()
        trackTabClick()
    }

    private fun openStock(row: Int) {
        val ctx = context ?: return
        // toStockList keeps the order of quotes, so row is also the index of the tapped stock in
        // that list.
        StockDetailNavigator.openStockDetailList(ctx, toStockList(quotes), row, "extra_come_from_type",
                StockCodeMapper.getSubMarketDetailCode(ggtSource), null)
    }

    private fun toStockList(quotes: ArrayList<AHStockQuote>): ArrayList<Stock> {
        val list = ArrayList<Stock>()
        // HK markets use the H-share name and symbol; all others use the A-share pair.
        val hkShare = isHkMarket
        if (hkShare) {
            for (i in quotes.indices) {
                val name = quotes[i].nameHk
                val code = quotes[i].symbolHk
                list.add(Stock(name, code))
            }
        } else {
            for (i in quotes.indices) {
                val name = quotes[i].nameCn
                val code = quotes[i].symbolCn
                list.add(Stock(name, code))
            }
        }
        return list
    }

    private fun trackTabClick() {
        val event = TrackEvent(2800, 126)
        event.addProperty("type", TopListCache.getMarketLabel(market, ggtSource))
        event.addProperty("tab", tabNames[selectedTab])
        // marketCode is "hk" or "cn", as set in initArguments.
        event.addProperty("tab_name", TopListCache.getIndicatorName(marketCode))
        EventFacade.reportEvent(event)
    }

    companion object {

        val argMarketKey = "KEY_MARKET"
        val argGgtSourceKey = "KEY_GGTSOURCE"

        /**
         * 创建实例
         */
        fun newInstance(market: String, ggtSource: String): AllTopListFragment {
            val fragment = AllTopListFragment()
            val args = Bundle()
            args.putString(AllTopListFragment.argMarketKey, market)
            args.putString(AllTopListFragment.argGgtSourceKey, ggtSource)
            fragment.arguments = args
            return fragment
        }
    }
}
