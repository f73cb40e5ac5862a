/*
 * Shows one ranked quote list for a market and ranking type in a scrollable, sortable table. The
 * arguments decide the column layout, the initial sort column and the query keys; these are read
 * in onCreate, before the adapter is built over the shared quotes and column lists.
 * Pull-to-refresh, header taps and resume reload page 1, and load-more fetches the next page, all
 * through loadData. A request counter drops stale responses. Results are merged, de-duplicated by
 * symbol and pushed to the table, and refresh, scroll, row and sort actions report tracking
 * events.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.collection.ArraySet
import androidx.recyclerview.widget.RecyclerView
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
import com.sollenex.android.stockmodule.model.TopListQuote
import com.sollenex.android.stockmodule.quotecenter.activity.StockAllTopListActivity
import com.sollenex.android.stockmodule.quotecenter.adapter.TopListTableAdapter
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.RefreshableScrollTable
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTable
import com.sollenex.android.stockmodule.quotecenter.topliststore.TopListCache
import com.sollenex.android.stockmodule.view.BaseLazyTabFragment
import com.sollenex.privilege.model.UserPrivilegeManager
import com.sollenex.stock.StockDetailNavigator
import com.sollenex.temp.stock.Stock

class TopListFragment : BaseLazyTabFragment() {
    companion object {
        val marketKey: String = "KEY_MARKET"
        val typeKey: String = "KEY_TYPE"
        val ggtSourceKey: String = "KEY_GGTSOURCE"

        /**
         * newInstance always stores all three strings, so the defaults in readArguments only
         * matter for arguments built some other way.
         */
        fun newInstance(market: String, type: String, ggtSource: String): TopListFragment {
            val fragment = TopListFragment()

            val args = Bundle()
            args.putString(typeKey, type)
            args.putString(marketKey, market)
            args.putString(ggtSourceKey, ggtSource)

            fragment.setArguments(args)
            return fragment
        }
    }

    /**
     * Column index that gets the initial sort when the ranking type has no column of its own;
     * index 2 is "percent" in the stock layout.
     */
    private val defaultTabIndex: Int = 2
    private var selectedTab = defaultTabIndex
    private var sortField: String? = null
    private var sortColumn: String? = null
    private var listKey: String? = null
    private var indexKey: String? = null
    private var scrollTable: RefreshableScrollTable? = null
    private var adapter: TopListTableAdapter? = null
    private var emptyView: View? = null
    private val quotes = ArrayList<TopListQuote>()
    private val pageSize: Int = 50
    /**
     * Page size sent with each request: 20 when shouldDisableRefresh is true, otherwise pageSize;
     * loadData sets it again on every load.
     */
    private var loadCount: Int = pageSize
    private var page: Int = 1
    private var isLoading = false
    /**
     * Incremented by each loadData; callbacks compare the value they captured with this one and
     * ignore the response if a newer load has started since.
     */
    private var requestId = 0
    /**
     * Keeps showFooterTip from adding the footer more than once.
     */
    private var footerShown = false
    private var market = ""
    private var ggtSource = ""
    private var type = ""
    private val columnTitles = ArrayList<String>()
    private val columnKeys = ArrayList<String>()

    /**
     * The adapter is built here, before any view exists, so the column lists and sort state are
     * already filled when initTable attaches it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initAdapter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // The inflated view is kept across view re-creation, so inflation and the table listeners
        // are set up only the first time.
        if (contentView == null) {
            contentView = themedInflater.inflate(
                R.layout.fragment_stock_all_top_list,
                container,
                false
            )

            initTable()
        }

        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadData()
    }

    override fun onResume() {
        super.onResume()

        // Reloads on resume only if nothing has been loaded yet and no request is in flight.
        if (quotes.isEmpty() && !isLoading) {
            refresh()
        }
    }

    private fun initTable() {
        scrollTable = contentView?.findViewById(R.id.scroll_table)
        scrollTable?.setHeaderClickListener(object : ScrollableTable.HeaderClickListener {
            override fun onClick(index: Int, view: View?) {
                selectSortColumn(index)
            }
        })
        scrollTable?.setRowClickListener(object : ScrollableTable.RowClickListener {

            override fun onClick(position: Int) {
                openStockDetail(position)
            }
        })
        scrollTable?.setTableAdapter(adapter)
        // Load-more starts off for users the privilege check restricts; updateRefreshEnabled sets
        // it again after each response.
        scrollTable?.getSmartRefreshLayout()?.setEnableLoadMore(!shouldDisableRefresh())
        scrollTable?.getSmartRefreshLayout()?.setOnRefreshLoadMoreListener(
            object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    loadNextPage()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Pull-to-refresh goes back to page 1, so the response replaces the list.
                    refresh()
                    val event = TrackEvent(2800, 79)
                    event.addProperty("tab", TopListCache.getMarketLabel(market, ggtSource))
                    val parentFragment = parentFragment
                    if (parentFragment is GgtPageFragment) {
                        event.addProperty("tab_name", "涨幅榜")
                    }

                    EventFacade.report(event)
                }
            })
        scrollTable?.setOnScrollListener(object : ScrollableTable.OnScrollListener {
            override fun onScroll(recyclerView: RecyclerView, newState: Int) {
                // when stop scrolling ,report;
                if (newState == 0) {
                    // When the table comes to rest (state 0 is the idle state), a scroll event is
                    // reported for every market except FUND.
                    if (!TextUtils.equals(market, "FUND")) {
                        val event = TrackEvent(2800, 149)
                        event.addProperty("type", TopListCache.getMarketLabel(market, ggtSource))
                        event.addProperty("tab", TopListCache.getIndicatorName(type))
                        val parentFragment = parentFragment
                        if (parentFragment is GgtPageFragment) {
                            event.addProperty("tab_name", "涨幅榜");
                        }
                        EventFacade.report(event)
                    }
                }
            }
        })
        emptyView = contentView?.findViewById(R.id.empty_view_for_list)
    }

    private fun initAdapter() {
        readArguments()
        // Hot lists pass a second index, the position of "increment" (4 after readArguments
        // inserts it), next to column 0; other types pass only column 0.
        if (type == "hot_1h" || type == "hot_24h") {
            adapter = TopListTableAdapter(
                quotes,
                columnTitles,
                columnKeys,
                intArrayOf(0, columnKeys.indexOf("increment")),
                selectedTab,
                sortField,
                market
            )
        } else {
            adapter = TopListTableAdapter(
                quotes, columnTitles, columnKeys,
                intArrayOf(0),
                selectedTab, sortField, market
            )
        }
    }

    private fun readArguments() {
        // Without arguments, every field keeps its initial value and both column lists stay empty.
        val args = arguments ?: return
        market = args.getString(marketKey, "CN")
        ggtSource = args.getString(ggtSourceKey, "")
        type = args.getString(typeKey, "rise")
        // FUND lists get a fixed four-column layout; other markets get the full stock layout, with
        // "float_shares" added except for US.
        if (TextUtils.equals(market, "FUND")) {
            columnKeys.add("fund")
            columnKeys.add("none")
            columnKeys.add("current")
            columnKeys.add("percent")
        } else {
            columnKeys.add("name")
            columnKeys.add("current")
            columnKeys.add("percent")
            columnKeys.add("pe_ttm")
            columnKeys.add("current_year_percent")
            columnKeys.add("turnover_rate")
            columnKeys.add("volume")
            columnKeys.add("amount")
            columnKeys.add("percent5m")
            columnKeys.add("market_capital")
            columnKeys.add("pb")
            columnKeys.add("dividend_yield")
            columnKeys.add("volume_ratio")
            columnKeys.add("amplitude")
            columnKeys.add("followers")
            columnKeys.add("main_net_inflows")
            columnKeys.add("total_shares")
            if (!TextUtils.equals(market, "US")){
                columnKeys.add("float_shares")
            }
        }

        // Most ranking types move or insert their own column at index 3 and sort by it; the
        // branches that reset this to defaultTabIndex sort by column 2.
        selectedTab = 3
        // For example, "amount" moves "amount" from index 7 to index 3, giving name, current,
        // percent, amount, pe_ttm, and so on, and sorts by it. "hot_1h" inserts "value" at 3 and
        // "increment" at 4 and sorts by "value". "income_cagr", "ps", "pcf" and similar types
        // insert a column that is not in the base list.
        when (type) {
            "dividend_yield" -> {
                columnKeys.remove("dividend_yield")
                columnKeys.add(3, "dividend_yield")
            }
            "main_net_inflows" -> {
                columnKeys.remove("main_net_inflows")
                columnKeys.add(3, "main_net_inflows")
            }
            "income_cagr" -> {
                columnKeys.add(3, "income_cagr")
            }
            "amount" -> {
                columnKeys.remove("amount")
                columnKeys.add(3, "amount")
            }
            "turnover_rate" -> {
                columnKeys.remove("turnover_rate")
                columnKeys.add(3, "turnover_rate")
            }
            "volume_ratio" -> {
                columnKeys.remove("volume_ratio")
                columnKeys.add(3, "volume_ratio")
            }
            "hot_1h",
            "hot_24h" -> {
                columnKeys.add(3, "value")
                columnKeys.add(4, "increment")
            }
            "net_profit_cagr" -> {
                columnKeys.add(3, "net_profit_cagr")
            }
            "pe_ttm" -> {
                columnKeys.remove("pe_ttm")
                columnKeys.add(3, "pe_ttm")
            }
            "pb" -> {
                columnKeys.remove("pb")
                columnKeys.add(3, "pb")
            }
            "ps" -> {
                columnKeys.add(3, "ps")
            }
            "pcf" -> {
                columnKeys.add(3, "pcf")
            }
            "pt_cy" -> {
                columnKeys.remove("current_year_percent")
                columnKeys.add(3, "current_year_percent")
            }
            "percent5m" -> {
                columnKeys.remove("percent5m")
                columnKeys.add(3, "percent5m")
            }
            "followers" -> {
                columnKeys.remove("followers")
                columnKeys.add(3, "followers")
            }
            "amplitude" -> {
                columnKeys.remove("amplitude")
                columnKeys.add(3, "amplitude")
            }
            "roe_ttm" -> {
                columnKeys.add(3, "roe_ttm")
            }
            "market_capital" -> {
                columnKeys.remove("market_capital")
                columnKeys.add(3, "market_capital")
            }
            "ipo_listed" -> {
                columnKeys.add(3, "issue_date_ts")
                columnKeys.add(4, "total_percent")
                columnKeys.add(5, "first_percent")
                selectedTab = defaultTabIndex
            }
            else -> {
                selectedTab = defaultTabIndex
            }
        }

        // Titles are built after the reordering, so columnTitles stays index-aligned with
        // columnKeys, which the header and trackTabSwitch depend on.
        val size = columnKeys.size
        for (i in 0 until size) {
            columnTitles.add(FinanceNameLabels.getFieldLabel(columnKeys[i]))
        }

        // For an unlisted type in a FUND list this picks index 2, "current".
        sortColumn = columnKeys[selectedTab]
        sortField = StockTopListFragment.getSortOrder(type)
        listKey = StockTopListFragment.mapType(market, type)
        indexKey = StockTopListFragment.mapMarket(market)
    }

    private fun showFooterTip() {
        if (footerShown) {
            return
        }

        // The footer tip is added only for restricted lists, after the first non-empty response.
        if (shouldDisableRefresh()) {
            footerShown = true
            scrollTable?.setFooter(R.layout.hk_stock_meet_the_requirement_tip)
        }
    }

    /**
     * True when the user lacks the HK privilege and the list is the HK market or the "ggth"/"ggts"
     * list key; then pages are limited to 20 rows and load-more stays off.
     */
    private fun shouldDisableRefresh(): Boolean {
        return !UserPrivilegeManager.getInstance().hasHkPrivilege()
                && (TextUtils.equals(market, "HK") || "ggth" == listKey || "ggts" == listKey)
    }

    private fun loadNextPage() {
        // The page is advanced before the request; onErrorResponse rolls it back so a failed
        // load-more is retried on the same page.
        page++
        loadData()
    }

    override fun refresh() {
        page = 1
        loadData()
    }

    private fun loadData() {
        isLoading = true
        requestId++
        loadCount = if (shouldDisableRefresh()) 20 else pageSize
        // FUND lists use the fund endpoint; every other market uses the ordered stock screen.
        if (TextUtils.equals(market, "FUND")) {
            loadPercentRankData()
        } else {
            loadTopListData()
        }
    }

    private fun loadTopListData() {
        // The id captured here is checked in both callbacks, so after a refresh starts, an older
        // page-2 response neither appends rows nor ends the loading state.
        val id = requestId
        StockModuleManager
            .getInstance()
            .basicApi
            .screenStockQuotesByOrder(
                listKey, indexKey, null, sortColumn, sortField, page, loadCount,
                object : ResponseListener<ArrayList<TopListQuote>> {
                    override fun onResponse(response: ArrayList<TopListQuote>) {
                        if (id != requestId) return
                        isLoading = false

                        onDataLoaded(response)
                        updateTabState()
                    }

                    // On error the page counter is rolled back. The empty view and refresh
                    // layout are still updated so the loading state ends.
                    override fun onErrorResponse(e: SNBFClientException) {
                        if (id != requestId) return
                        isLoading = false
                        // Page 1 is never decremented; from page 3 a failure goes back to 2, so
                        // the next load-more asks for 3 again.
                        if (page > 1) page--

                        updateTabState()
                    }
                })
    }

    private fun loadPercentRankData() {
        val id = requestId
        StockModuleManager
            .getInstance()
            .basicApi
            .screenFundQuotes(
                1, type.toInt(), "percent", "desc",
                page, loadCount,
                object : ResponseListener<ArrayList<TopListQuote>> {
                    override fun onResponse(response: ArrayList<TopListQuote>) {
                        if (id != requestId) return
                        isLoading = false
                        onDataLoaded(response)
                        updateTabState()
                    }

                    override fun onErrorResponse(e: SNBFClientException) {
                        if (id != requestId) return
                        isLoading = false
                        if (page > 1) page--
                        updateTabState()
                    }
                })
    }

    private fun onDataLoaded(list: ArrayList<TopListQuote>) {
        // Load-more is turned on only while responses are non-empty, so an empty page ends paging.
        updateRefreshEnabled(list.size)

        // An empty response leaves the current rows as they are, even on page 1.
        if (list.isEmpty()) {
            return
        }

        showFooterTip()

        // Page 1 replaces the list; later pages append to it.
        if (page == 1) {
            quotes.clear()
        }
        quotes.addAll(list)
        // Pages fetched from a changing ranking can overlap, so repeated symbols are removed
        // before the table is notified.
        removeDuplicateQuotes(quotes)

        scrollTable?.notifyDataChanged()

        if (page == 1) {
            scrollTable?.scrollToPosition(0)
        }
    }

    private fun removeDuplicateQuotes(list: ArrayList<TopListQuote>?) {
        list ?: return
        if (list.isNullOrEmpty()) return

        // Walking from the end keeps the last occurrence of each symbol. For symbols A, B, A, the
        // A at index 2 is kept, B is kept and the A at index 0 is removed, leaving B, A.
        val keys = ArraySet<String>()
        val listIterator = list.listIterator(list.size)
        while (listIterator.hasPrevious()) {
            //iterate from last to first
            val quote = listIterator.previous()
            if (keys.contains(quote.symbol)) {
                //duplicate element
                listIterator.remove()
            }
            keys.add(quote.symbol)
        }
    }

    private fun updateRefreshEnabled(count: Int) {
        if (shouldDisableRefresh()) {
            scrollTable?.getSmartRefreshLayout()?.setEnableLoadMore(false)
        } else {
            scrollTable?.getSmartRefreshLayout()?.setEnableLoadMore(count > 0)
        }
    }

    private fun updateTabState() {
        // The empty view follows the whole list, not the last response, so a failed load-more over
        // existing rows keeps it hidden.
        if (quotes.isEmpty()) {
            emptyView?.visibility = View.VISIBLE
        } else {
            emptyView?.visibility = View.GONE
        }

        // Both spinners are finished whichever action started the load, and the host activity's
        // animation is stopped when there is one.
        scrollTable?.getSmartRefreshLayout()?.finishRefresh()
        scrollTable?.getSmartRefreshLayout()?.finishLoadMore()

        (activity as? StockAllTopListActivity)?.stopRefreshAnimation()
    }

    private fun selectSortColumn(index: Int) {
        // The adapter toggles the sort for that header and returns the order; the column key at
        // the same index becomes the new sort column.
        sortField = adapter?.toggleSort(index)
        selectedTab = index
        sortColumn = columnKeys[index]
        scrollTable?.refreshHeader()

        // A new sort always restarts from page 1 and resets paging.
        refresh()

        trackTabSwitch()
    }

    private fun openStockDetail(row: Int) {
        // Throws if the fragment is no longer attached to a context.
        val context = context!!
        StockDetailNavigator.openStockDetailList(
            context,
            toStockList(quotes),
            row,
            "extra_come_from_type",
            StockCodeMapper.getExchangeCode(market, ggtSource),
            null
        )
        val event = TrackEvent(2800, 122)
        event.addProperty("tab", TopListCache.getIndicatorName(type))
        val parentFragment = parentFragment
        if (parentFragment is GgtPageFragment) {
            event.addProperty("tab_name", "涨幅榜")
        }
        event.addProperty("type",TopListCache.getMarketLabel(market,ggtSource))
        // Row positions come from the table over the same quotes list, so the index matches the
        // tapped quote.
        val quote = quotes[row]
        event.addProperty("symbol", quote.symbol)
        event.addProperty("source", "2")
        EventFacade.report(event)
    }

    private fun toStockList(list: ArrayList<TopListQuote>): ArrayList<Stock> {
        val stocks = ArrayList<Stock>()
        for (i in 0 until list.size) {
            val name = list[i].name
            val symbol = list[i].symbol
            stocks.add(Stock(name, symbol))
        }
        return stocks
    }

    private fun trackTabSwitch() {
        val event = TrackEvent(2800, 126)
        event.addProperty("type", TopListCache.getMarketLabel(market, ggtSource))
        // Runs after selectSortColumn has updated selectedTab, so the newly selected column title
        // is reported.
        event.addProperty("tab", columnTitles[selectedTab])
        event.addProperty("tab_name", TopListCache.getIndicatorName(type))
        EventFacade.reportEvent(event)
    }

    public override fun findView(id: Int): View? {
        // A null lookup result is stored but not trusted: the next call searches the view again.
        var v = viewCache[Integer.valueOf(id)]
        if (v == null) {
            val view = getView() ?: return null
            v = view.findViewById(id)
            viewCache[Integer.valueOf(id)] = v
        }
        return v
    }

    private val viewCache = HashMap<Int, View?>()

    override fun clearViewCache() {
        this.viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is cleared with the view so that views from a destroyed hierarchy are not
        // returned later.
        clearViewCache()
    }
}
