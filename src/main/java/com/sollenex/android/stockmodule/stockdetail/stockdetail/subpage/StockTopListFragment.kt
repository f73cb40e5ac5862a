/*
 * Shows a paged, sortable table of stock quotes for the market and symbol of the quote passed in
 * the arguments, fetched from the basic API. The arguments are read in onCreate, which builds the
 * column keys, header titles and adapter before any view exists. Pull to refresh, load-more,
 * header clicks and the first view creation all lead into reload, which sets the loading flag and
 * calls fetchQuotes. Responses are tagged with a sequence number so that only the newest request
 * updates the shared quote list, the page counter and the empty view. Row clicks pass the loaded
 * list to a chart screen through the stock cache.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.FinanceNameLabels
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment
import com.sollenex.android.stockmodule.model.TopListQuote
import com.sollenex.android.stockmodule.quotecenter.activity.StockAllTopListActivity
import com.sollenex.android.stockmodule.quotecenter.adapter.TopListTableAdapter
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.RefreshableScrollTable
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTable
import com.sollenex.android.stockmodule.stockdetail.StockBigChartActivity
import com.sollenex.stock.cache.StockCache
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.StockUtils

class StockTopListFragment : ThemedFragment() {
    
    companion object {

        private const val KEY_QUOTE = "KEY_QUOTE"

        private const val KEY_ORDER = "KEY_ORDER"

        private const val KEY_ORDER_BY = "KEY_ORDER_BY"

        /**
         * Any of the three values may be null. A null quote makes every fetch return at once, and
         * a null order keeps the default "desc".
         */
        fun newInstance(quote: StockQuote?, order: String?, orderBy: String?): StockTopListFragment {
            val fragment = StockTopListFragment()
            val args = Bundle()
            args.putParcelable(KEY_QUOTE, quote)
            args.putString(KEY_ORDER, order)
            args.putString(KEY_ORDER_BY, orderBy)
            fragment.arguments = args
            return fragment
        }
    }

    private var scrollTable: RefreshableScrollTable? = null

    private var adapter: TopListTableAdapter? = null

    private var emptyView: View? = null

    private var loading: Boolean = false

    private var quote: StockQuote? = null

    private var orderBy: String? = null

    private var quotes: ArrayList<TopListQuote> = ArrayList()

    private val pageSize = 50

    /**
     * Page size sent with each request. reload resets it to pageSize before every fetch.
     */
    private var count = 50

    private var page = 1

    /**
     * Increased once per fetch. Each response handler compares its own value with this one so that
     * late answers from older requests are dropped.
     */
    private var requestSeq = 0

    private var query: String = ""

    private var queryTag: String = ""

    private var queryExtra: String = ""

    private var headerTitles = ArrayList<String>()

    private var columnKeys = ArrayList<String>()

    private val defaultColumn = 2

    private var sortColumn = defaultColumn

    private var sortOrder: String = "desc"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The inflated view is kept and returned again if the view is recreated, so listeners are
        // bound only on the first inflation.
        if (contentView == null) {
            contentView = themedInflater.inflate(R.layout.fragment_stock_all_top_list, container, false)
            bindViews()
        }
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fetches the current page without resetting it. loading is set to true before onResume
        // runs, so onResume does not start a second request.
        reload()
    }

    override fun onResume() {
        super.onResume()
        // Starts again from page 1 only when nothing has been loaded and no request is pending.
        if (quotes.isEmpty() && !loading) {
            reloadFromFirstPage()
        }
    }

    private fun bindViews() {

        scrollTable = contentView?.findViewById<RefreshableScrollTable>(R.id.scroll_table)

        scrollTable?.setHeaderClickListener(object : ScrollableTable.HeaderClickListener {

            override fun onClick(column: Int, view: View) {
                sortByColumn(column)
            }
        })

        scrollTable?.setRowClickListener(object : ScrollableTable.RowClickListener {

            override fun onClick(row: Int) {
                openBigChart(row)
            }
        })

        // The adapter already exists here because readArguments runs in onCreate, before
        // onCreateView.
        scrollTable?.setTableAdapter(adapter)

        scrollTable?.smartRefreshLayout?.setEnableLoadMore(true)

        scrollTable?.smartRefreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadNextPage()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                reloadFromFirstPage()
            }
        })

        emptyView = contentView?.findViewById(R.id.empty_view_for_list)
    }

    private fun readArguments() {

        quote = arguments?.getParcelable(KEY_QUOTE)

        sortOrder = arguments?.getString(KEY_ORDER) ?: sortOrder

        orderBy = arguments?.getString(KEY_ORDER_BY)

        initColumns()

        // quotes is only changed in place and is never reassigned, so the rows appended later are
        // in this same list when notifyDataChanged runs.
        adapter = TopListTableAdapter(quotes, headerTitles, columnKeys, intArrayOf(0), sortColumn, sortOrder, "")
    }


    private fun initColumns() {

        //无筛序，无需构造列表
        if (arguments == null) {
            // With no arguments, no columns or titles are built, and orderBy stays null.
            return
        }

        columnKeys.add("name")
        columnKeys.add("current")
        columnKeys.add("percent")
        columnKeys.add("percent5m")
        columnKeys.add("current_year_percent")
        columnKeys.add("pe_ttm")
        columnKeys.add("market_capital")
        columnKeys.add("turnover_rate")

        columnKeys.add("volume")
        columnKeys.add("amount")

        columnKeys.add("pb")
        columnKeys.add("dividend_yield")
        columnKeys.add("volume_ratio")
        columnKeys.add("amplitude")
        columnKeys.add("followers")
        columnKeys.add("main_net_inflows")
        columnKeys.add("total_shares")
        // A missing quote passes -1 as the type.
        if (!StockUtils.isFloatSharesExcluded(quote?.type ?: -1)) {
            columnKeys.add("float_shares")
        }

        // Index 2 is "percent", so that is the default sort key when no orderBy was given.
        sortColumn = 2
        var i = 0
        val n = columnKeys.size
        while (i < n) {
            headerTitles.add(FinanceNameLabels.getFieldLabel(columnKeys[i]))
            i++
        }
        if (orderBy == null) {
            orderBy = columnKeys[sortColumn]
        }
        // Maps orderBy back to its column. For example, "amount" gives sortColumn 9. An unknown
        // key leaves sortColumn at 2 while orderBy keeps the unknown value.
        for (j in columnKeys.indices) {
            if (columnKeys[j] == orderBy) {
                sortColumn = j
                break
            }
        }
    }

    private fun loadNextPage() {
        // The page is advanced before the request. If the request fails, onErrorResponse steps it
        // back, but never below 1.
        page++
        reload()
    }

    fun reloadFromFirstPage() {
        page = 1
        reload()
    }

    private fun reload() {
        loading = true
        //重置为默认页数
        count = pageSize
        fetchQuotes()
    }

    private fun fetchQuotes() {
        if (quote == null) {
            return
        }

        // Captured in the listener. If a newer fetch starts, for example a sort change during a
        // load-more, requestSeq moves on and this response is ignored. loading then stays true
        // until the newest response arrives.
        val seq = ++requestSeq
        StockClientManager.instance().getBasicApi().screenStockQuotesByIndex(SDPageComponentFragment.getMarketType(quote!!.type), quote!!.symbol, orderBy, sortOrder, page, count, object : ResponseListener<ArrayList<TopListQuote>> {

            override fun onResponse(response: ArrayList<TopListQuote>) {
                handleResponse(response)
            }

            fun handleResponse(response: ArrayList<TopListQuote>) {
                if (seq != requestSeq) {
                    return
                }
                loading = false
                onQuotesLoaded(response)
                updateEmptyState()
            }

            override fun onErrorResponse(exception: SNBFClientException) {
                if (seq != requestSeq) {
                    return
                }
                loading = false
                if (page > 1) --page
                updateEmptyState()
            }
        })
    }

    private fun onQuotesLoaded(quotes: ArrayList<TopListQuote>) {
        // Load-more stays enabled only while pages keep returning rows, so an empty page ends
        // paging.
        setLoadMoreEnabled(quotes.size)
        if (quotes.isEmpty()) {
            return
        }
        // Page 1 replaces the list and later pages append to it. An empty response returns before
        // this point, so it neither clears nor changes the list.
        if (page == 1) {
            this.quotes.clear()
        }
        this.quotes.addAll(quotes)
        // Pages may overlap when rankings shift between requests, so rows are deduplicated by
        // symbol after each append.
        removeDuplicates(this.quotes)
        scrollTable?.notifyDataChanged()

        if (page == 1) {
            scrollTable?.scrollToPosition(0)
        }
    }

    private fun removeDuplicates(quotes: ArrayList<TopListQuote>?) {
        if (quotes == null || quotes.isEmpty()) {
            return
        }

        val existList = androidx.collection.ArraySet<String>()
        // Walks from the end toward the start and drops any row whose symbol already appeared
        // later, so the last copy is kept. For example, [A, B, A] becomes [B, A].
        val iterator = quotes.listIterator(quotes.size)
        while (iterator.hasPrevious()) {
            val quote = iterator.previous()
            if (existList.contains(quote.getSymbol())) {
                iterator.remove()
            }
            existList.add(quote.getSymbol())
        }
    }

    private fun setLoadMoreEnabled(size: Int) {
        scrollTable?.smartRefreshLayout?.setEnableLoadMore(size > 0)
    }

    private fun updateEmptyState() {
        if (quotes.isEmpty()) {
            emptyView?.setVisibility(View.VISIBLE)
        } else {
            emptyView?.setVisibility(View.GONE)
        }

        // Both calls are made whichever gesture started the request, so success and error alike
        // clear the refresh and load-more indicators.
        scrollTable?.smartRefreshLayout?.finishLoadMore()
        scrollTable?.smartRefreshLayout?.finishRefresh()

        val act = getActivity()
        if (act is StockAllTopListActivity) {
            val actTopList = act as StockAllTopListActivity
            actTopList.stopRefreshAnimation()
        }
    }

    private fun sortByColumn(column: Int) {
        // The adapter decides the new direction for the clicked column. A null result means no
        // sort change and no reload.
        val order = adapter?.toggleSort(column)
        if (order == null) {
            return
        }
        sortOrder = order
        sortColumn = column
        // Column indexes match columnKeys because the header titles were built from the same list
        // in the same order.
        orderBy = columnKeys[column]

        scrollTable?.refreshHeader()
        // The sort change reloads from page 1 before the null-quote check, so the list is
        // refetched even when no tracking event is sent.
        reloadFromFirstPage()

        if (quote == null) {
            return
        }

        val event = TrackEvent(1600, 186)//排序

        // "2" marks a secondary-market quote and "1" marks any other.
        event.addProperty("type", if (StockUtils.isSecondaryMarket(quote!!.type)) "2" else "1")
        event.addProperty("name", orderBy)
        EventFacade.report(event)
    }

    private fun openBigChart(position: Int) {

        if (quote == null) {
            return
        }

        var comeFromType = "0705"
        if (StockUtils.isSecondaryMarket(quote!!.type)) {
            comeFromType = "0702"
        }
        // The chart screen receives only the row index, so the cached list must be in the same
        // order as the table rows when this runs.
        StockCache.getInstance().setStockList(toStockQuotes(quotes))
        val intent = Intent(context, StockBigChartActivity::class.java)
        intent.putExtra("extra.stock_index", position)
        intent.putExtra("extra.from_horizontal", true)
        intent.putExtra("extra_come_from_type", comeFromType)
        startActivity(intent)

        val event = TrackEvent(1600, 183)
        event.addProperty("type", if (StockUtils.isSecondaryMarket(quote!!.type)) "2" else "1")
        EventFacade.report(event)
    }

    private fun toStockQuotes(quotes: ArrayList<TopListQuote>): ArrayList<StockQuote> {
        val results = ArrayList<StockQuote>()

        for (quote in quotes) {

            // Only symbol, name and type are carried over. Other fields of the row are not copied.
            val item = StockQuote(quote.getSymbol(), quote.getName(), quote.getType())
            results.add(item)
        }
        return results
    }

    private var viewCache: HashMap<Int, View?>? = null

    /** {@inheritDoc}  */
    override fun findView(viewId: Int): View? {
        // Caches lookups by view id, created lazily.
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var view: View? = viewCache?.get(viewId)
        if (view == null) {
            view = getView()
            // With no view, nothing is cached, so a later call can still find the view.
            if (view == null) {
                return null
            }
            view = view.findViewById(viewId)
            // A null lookup result is stored too, but because get returns null again, that id is
            // looked up afresh on each call.
            viewCache?.put(viewId, view)
        }
        return view
    }

    /**
     * {@inheritDoc}
     */
    override fun clearViewCache() {
        viewCache?.clear()
    }

    /** {@inheritDoc}  */
    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so the cache is emptied to stop findView
        // from returning them later.
        clearViewCache()
    }
}
