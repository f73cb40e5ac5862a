/*
 * Shows one ranked page of connect-market turnover rows in a scrollable, sortable table with
 * pull-to-refresh and paging. Arguments from newInstance fix the connect type, the date region and
 * the source, and readArguments turns the region into per-column sort fields. Every load path
 * (first view, resume on an empty list, pull-to-refresh, header sort, a color-change broadcast,
 * paging) goes through reloadFromFirstPage or loadMore into fetchData. Its callback merges rows
 * into turnoverList, which the adapter shares, and then updateEmptyState ends the spinners. Row
 * taps open a detail list built from that same list, and most interactions report a tracking
 * event.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.StockCodeMapper
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment
import com.sollenex.android.stockmodule.model.GGTTurnoverVolume
import com.sollenex.android.stockmodule.model.GGTTurnoverVolumePack
import com.sollenex.android.stockmodule.quotecenter.activity.StockAllTopListActivity
import com.sollenex.android.stockmodule.quotecenter.adapter.GgtTurnoverAdapter
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.RefreshableScrollTable
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTable
import com.sollenex.android.stockmodule.quotecenter.topliststore.TopListCache
import com.sollenex.android.stockmodule.quotecenter.topliststore.EmptyStateManager
import com.sollenex.privilege.model.UserPrivilegeManager
import com.sollenex.gear.util.DateUtil
import com.sollenex.stock.StockDetailNavigator
import com.sollenex.temp.stock.Stock

import rx.android.content.ContentObservable

/**
 * 沪深港通排行
 */
class GGTAllTopListFragment : ThemedFragment() {

    /**
     * True while a first-page reload is pending, so that updateData replaces the rows instead of
     * appending them; it is reset to false after any successful response.
     */
    private var refreshing = false
    /**
     * Guards showFooterTip so the sign-in footer is set at most once per fragment instance.
     */
    private var footerShown = false
    /**
     * Set for the whole life of a request; onResume reads it to avoid starting a second first-page
     * fetch while one is in flight.
     */
    private var loading = false

    /** 当前排序字段  */
    private var orderByField: String? = null

    private var adapter: GgtTurnoverAdapter? = null
    private var scrollTable: RefreshableScrollTable? = null
    private var emptyView: View? = null
    private var listInfo: TextView? = null

    /**
     * The same list instance is handed to the adapter in initTable, so it is changed in place
     * (clear, addAll) and never reassigned. Row positions from clicks index straight into it.
     */
    private var turnoverList: ArrayList<GGTTurnoverVolume> = arrayListOf()

    /**
     * Pages are 1-based. reloadFromFirstPage resets to 1 and loadMore increments before fetching.
     */
    private var pageNo = 1      // 当前页
    /**
     * Lowered to 20 in readArguments for Hong Kong types when no user is logged in; in that case
     * load-more is also disabled.
     */
    private var pageSize = 50   // 单页条数
    /**
     * 1 and 2 are the northbound tabs and 3 and 4 the Hong Kong ones, as getTypeName labels them;
     * isHkType checks for 3 or 4.
     */
    private var type = 1
    /**
     * 1 selects the daily fields and titles. Any other value selects the region_ fields, and
     * getColumnTitle then adds the 30-day prefix.
     */
    private var dateRegion = 1
    private var ggtSource = "1"

    /**
     * Indexed by table column number and aligned with titleList; index 0 holds an empty field,
     * which fetchData treats as unset.
     */
    private val orderByArray = arrayListOf<String>()  //用于记录每列需要排序的field
    private var sortColumn = 2//默认按照净流入进行排序
    private var sortOrder = "desc"//默认倒序

    /**
     * One title per column, in the same order as orderByArray; passed to the adapter and reused
     * for the sort event's tab property.
     */
    private val titleList = arrayListOf("名称", "涨跌幅", "净流向", "净买入股数", "买卖占流通股比例", "持仓市值")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // When contentView is already set, the old view is returned as is, so inflation and
        // initTable (with all its listeners) run only once.
        if (contentView == null) {
            contentView = themedInflater.inflate(R.layout.fragment_stock_ggt_all_top_list, container, false)
            initTable()
        }
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.registerColorChangeReceiver()
        // First load; onResume skips its own reload while this request is still running, because
        // loading is already set.
        this.reloadFromFirstPage()
    }

    override fun onResume() {
        super.onResume()
        // Retries after a failed or empty first load when the user comes back, without stacking a
        // request on one that is still running.
        if (turnoverList.isEmpty() && !loading) {
            reloadFromFirstPage()
        }
    }

    /**
     * Uses arguments!!, so the fragment must be built with a bundle, as newInstance does; missing
     * keys keep the current field values.
     */
    private fun readArguments() {
        type = arguments!!.getInt(KEY_TYPE, type)
        dateRegion = arguments!!.getInt(KEY_DATE_REGION, dateRegion)
        ggtSource = arguments!!.getString(KEY_GGT_SOURCE, ggtSource)
        // Cleared first because fetchData can call this method again, and appending would push the
        // fields off their column indices.
        orderByArray.clear()

        if (dateRegion == 1) {
            orderByArray.add("")// 名称
            orderByArray.add("percent")
            orderByArray.add("net_inflow")
            orderByArray.add("net_deal_shares")
            orderByArray.add("float_shares_ratio")
            orderByArray.add("market_value")
        } else {
            orderByArray.add("")   // 名称
            orderByArray.add("region_percent")
            orderByArray.add("region_net_inflow")
            orderByArray.add("region_net_deal_shares")
            orderByArray.add("region_float_shares_ratio")
            orderByArray.add("market_value")
        }

        // Each call resets the sort field to the net-flow column: net_inflow for region 1,
        // region_net_inflow otherwise. The column chosen before is not kept.
        setOrderByField(orderByArray[2])

        // Login state is read only at this moment.
        if (isHkType && isNotLoggedIn) {
            pageSize = 20
        }
    }

    private fun setOrderByField(q: String) {
        orderByField = q
    }

    private val isNotLoggedIn: Boolean
        get() {
            return !UserPrivilegeManager.getInstance().isLoggedIn()
        }

    private val isHkType: Boolean
        get() {
            return type == 3 || type == 4
        }

    private fun isDefaultRegion(): Boolean {
        return dateRegion == 1
    }

    /**
     * Any local broadcast of the stock-color-changed action restarts from page one so the rows are
     * redrawn; the subscription is handed to addSubscription.
     */
    private fun registerColorChangeReceiver() {
        this.addSubscription(
                ContentObservable.fromLocalBroadcast(
                        this.context,
                        IntentFilter("com.sollenex.android.action.stockColorChanged")
                ).subscribe {
                    reloadFromFirstPage()
                }
        )
    }

    /**
     * Builds the adapter over the shared list with column 2 and descending order as the defaults,
     * then wires header sort, refresh, paging, row taps and scroll tracking.
     */
    private fun initTable() {
        adapter = GgtTurnoverAdapter(
                turnoverList,
                isHkType,
                this.isDefaultRegion(),
                orderByArray,
                sortColumn,
                "desc",
                titleList
        )
        scrollTable = contentView?.findViewById(R.id.scroll_table)
        scrollTable?.setTableAdapter(adapter)
        scrollTable?.setHeaderClickListener(object : ScrollableTable.HeaderClickListener {
            override fun onClick(header: Int, headerScrollView: View?) {
                sortByColumn(header)
            }
        })
        scrollTable?.getSmartRefreshLayout()?.setOnRefreshLoadMoreListener(
                object : OnRefreshLoadMoreListener {
                    // The reload starts before the event is built. The tab name and market type
                    // properties are added only when the parent is a GgtPageFragment.
                    override fun onRefresh(refreshLayout: RefreshLayout) {
                        reloadFromFirstPage()
                        val event = TrackEvent(2800, 79)
                        event.addProperty("tab", getTypeName(type));
                        val pageFragment = parentFragment
                        if (pageFragment is GgtPageFragment) {
                            val titleStr = pageFragment.tabTitles[pageFragment.getCurrentTabIndex()] //拿到当前标签名称
                            event.addProperty("tab_name", titleStr)
                            event.addProperty("type", if (ggtSource == "1") "A股沪深港通" else "港股沪深港通")
                        }
                        EventFacade.report(event);
                    }

                    override fun onLoadMore(refreshLayout: RefreshLayout) {
                        loadMore()
                    }
                })
        // Load-more stays on unless the tab is a Hong Kong one and the user is logged out, which
        // matches the smaller page size.
        scrollTable?.getSmartRefreshLayout()?.setEnableLoadMore(!isHkType || !isNotLoggedIn)
        scrollTable?.setRowClickListener(object : ScrollableTable.RowClickListener {
            override fun onClick(position: Int) {
                openStockDetail(position)
            }
        })
        scrollTable?.setOnScrollListener(object : ScrollableTable.OnScrollListener {

            override fun onScroll(recyclerView: RecyclerView?, state: Int) {
                // Reports once per scroll that comes to rest, not once per scroll step.
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    val event = TrackEvent(2800, 149)
                    event.addProperty("type", TopListCache.getMarketLabel("GGT", ggtSource))
                    event.addProperty("tab", getTypeName(type))
                    event.addProperty("tab_name", getDateRegionName(dateRegion))
                    EventFacade.report(event)
                }
            }

        })
        emptyView = contentView?.findViewById(R.id.empty_view_for_list)
        listInfo = contentView?.findViewById(R.id.list_info)
    }

    /**
     * Called on every successful response, but the footer is added only for logged-out Hong Kong
     * tabs.
     */
    private fun showFooterTip() {
        if (footerShown) {
            return
        }
        if (isHkType && isNotLoggedIn) {
            footerShown = true
            scrollTable?.setFooter(R.layout.hk_stock_meet_the_requirement_tip)
        }
    }

    /**
     * Public so hosts can force a reload. The refreshing flag makes the next successful response
     * replace the existing rows.
     */
    fun reloadFromFirstPage() {
        refreshing = true
        pageNo = 1
        fetchData()
    }

    private fun loadMore() {
        refreshing = false
        // The page is advanced before the request; onErrorResponse rolls it back if the request
        // fails.
        pageNo++
        fetchData()
    }

    private fun fetchData() {
        // 排序字段为空时重新读取参数
        if (TextUtils.isEmpty(orderByField)) {
            this.readArguments()
        }

        loading = true
        // Captured so the error callback can tell whether pageNo has changed since this request,
        // for example after a reload reset it to 1.
        val requestedPage = pageNo
        StockClientManager.instance().getBasicApi().getTurnoverRank(
                type, orderByField, sortOrder, pageNo, pageSize, object : ResponseListener<GGTTurnoverVolumePack> {
            override fun onResponse(response: GGTTurnoverVolumePack) {
                loading = false;
                EmptyStateManager.getInstance().cancel("GGT");
                updateData(response)
                updateEmptyState()
            }

            override fun onErrorResponse(exception: SNBFClientException) {
                loading = false
                // Rolls back only an unchanged load-more page. If page 3 fails with pageNo still
                // 3, pageNo goes back to 2 and the next loadMore asks for page 3 again; a failed
                // page 1 is left alone.
                if (pageNo == requestedPage && requestedPage > 1) {
                    pageNo--
                }
                updateEmptyState()
            }
        })
    }

    private fun updateData(pack: GGTTurnoverVolumePack) {
        showFooterTip()

        pack.let {
            val updateDate = it.updateDate
            // The date is shown only when it is a Long; otherwise the previous update text stays.
            if (updateDate is Long) {
                listInfo?.text = "更新于" + DateUtil.formatDate(updateDate, "yyyy-MM-dd")
            }
            it.turnovers?.apply {
                // An empty or null page changes nothing. On a refresh the old rows stay visible,
                // and the refreshing flag is still cleared below.
                if (this.isNotEmpty()) {
                    if (refreshing) {
                        turnoverList.clear()
                    }
                    turnoverList.addAll(this)
                    scrollTable?.notifyDataSetChanged()
                }
            }
            // Cleared even when no rows arrived, so the next page appends.
            refreshing = false
        }
    }

    /**
     * Runs after both success and failure. Both spinners are finished because the caller does not
     * track whether a refresh or a load-more was running.
     */
    private fun updateEmptyState() {
        if (turnoverList.isEmpty()) {
            emptyView?.visibility = View.VISIBLE
        } else {
            emptyView?.visibility = View.GONE
        }
        scrollTable?.getSmartRefreshLayout()?.finishRefresh()
        scrollTable?.getSmartRefreshLayout()?.finishLoadMore()

        val activity = activity
        // Only this host activity has its own refresh animation to stop.
        if (activity is StockAllTopListActivity) {
            (activity as StockAllTopListActivity?)!!.stopRefreshAnimation()
        }
    }

    /**
     * The adapter supplies the new order for the column; with no adapter the old order is kept.
     * Scrolling to the top and reloading page 1 makes the new order start fresh instead of
     * appending to the old rows.
     */
    private fun sortByColumn(column: Int) {
        sortOrder = adapter?.nextSort(column) ?: sortOrder;
        sortColumn = column
        setOrderByField(orderByArray[column])
        scrollTable?.scrollToPosition(0)
        reloadFromFirstPage()
        reportSortEvent()
    }

    /**
     * Passes the whole converted list plus the tapped index, so the detail screen can page through
     * the rows in table order.
     */
    private fun openStockDetail(position: Int) {
        StockDetailNavigator.openStockDetailList(
                context!!,
                toStocks(turnoverList),
                position,
                "extra_come_from_type",
                StockCodeMapper.getSubMarketDetailCode(ggtSource),
                Intent.FLAG_ACTIVITY_NEW_TASK
        )

        val event = TrackEvent(2800, 122)
        event.addProperty("type", TopListCache.getMarketLabel("GGT", ggtSource))
        event.addProperty("tab", getTypeName(type));
        event.addProperty("tab_name", getDateRegionName(dateRegion));
        // position indexes turnoverList directly, which matches the tapped row because the table
        // is backed by this same list.
        event.addProperty("symbol", turnoverList[position].symbol)
        event.addProperty("source", "2")
        EventFacade.report(event);
    }


    fun reportSortEvent() {
        val event = TrackEvent(2800, 126)
        event.addProperty("type", TopListCache.getMarketLabel("GGT", ggtSource))
        event.addProperty("tab", getColumnTitle(sortColumn));
        event.addProperty("tab_name", getDateRegionName(dateRegion));
        EventFacade.reportEvent(event);
    }

    /**
     * Outside the default region, columns 1 to 4 get the 30-day prefix, while columns 0 and 5 keep
     * their plain titles. For example, column 2 with region 30 gives "30日净流向".
     */
    private fun getColumnTitle(column: Int): String {
        if (column > titleList.size) {
            return ""
        }
        return if (isDefaultRegion()) {
            titleList[column]
        } else {
            if (column == 0 || column == 5) {
                titleList[column]
            } else {
                "30日" + titleList[column]
            }
        }
    }

    /**
     * Keeps the list order, so an index into turnoverList points to the same stock here.
     */
    private fun toStocks(list: ArrayList<GGTTurnoverVolume>): ArrayList<Stock> {
        val stocks: ArrayList<Stock> = ArrayList()
        for (i in 0..list.size - 1) {
            stocks.add(Stock(list[i].name, list[i].symbol))
        }
        return stocks
    }

    /**
     * Unknown types fall back to the first label.
     */
    private fun getTypeName(type: Int): String {

        return when (type) {
            1 -> "沪股通"
            2 -> "深股通"
            3 -> "港股通(沪)"
            4 -> "港股通(深)"
            else -> "沪股通"
        }
    }

    /**
     * Only 1 and 30 have their own labels; any other value reports the daily one.
     */
    private fun getDateRegionName(dateRegion: Int): String {

        return when (dateRegion) {
            1 -> "当日成交"
            30 -> "30日成交"
            else -> "当日成交"
        }
    }

    companion object {
        private const val KEY_TYPE = "KEY_TYPE"
        private const val KEY_DATE_REGION = "KEY_DATE_REGION"
        private const val KEY_GGT_SOURCE = "KEY_GGT_SOURCE"
        /**
         * The three keys are read back by readArguments in onCreate. A ggtSource of "1" is
         * reported as the A-share side in refresh events and also selects the sub-market code for
         * the detail screen.
         */
        fun newInstance(type: Int, dateRegion: Int, ggtSource: String): GGTAllTopListFragment {
            val fragment = GGTAllTopListFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_TYPE, type)
            bundle.putInt(KEY_DATE_REGION, dateRegion)
            bundle.putString(KEY_GGT_SOURCE, ggtSource);
            fragment.arguments = bundle
            return fragment
        }
    }
}
