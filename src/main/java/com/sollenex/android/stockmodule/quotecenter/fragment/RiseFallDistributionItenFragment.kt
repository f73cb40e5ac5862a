/*
 * Shows a sortable, growing list of stocks for one rise/fall distribution category, fetched from
 * the basic API by the "type" argument. onViewCreated reads the type, wires the list and the two
 * column headers, runs refresh, and on trading days starts a 15-second timer that runs
 * autoRefresh, which posts itself again. refresh, loadMore and autoRefresh share the loading flag,
 * the page counter and the sort fields. Each of them asks for rows starting at page 1, with a size
 * that grows by pageSize, so every successful non-empty response replaces all of the adapter's
 * data. Tapping a row opens stock detail over the current list and reports a tracking event.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.view.SNBEmptyView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment
import com.sollenex.android.stockmodule.model.RiseFallDistributionItemBean
import com.sollenex.android.stockmodule.view.AutoAdjustSizeTextView
import com.sollenex.stock.StockDetailNavigator
import com.sollenex.temp.stock.Stock
import com.sollenex.util.PrivilegeConfig
import com.sollenex.util.StockUtils

/**
 * 涨跌分布tab
 */
class RiseFallDistributionItenFragment : ThemedFragment() {

    private val tvTitlePrice: TextView by bindView(R.id.title_price)
    private val tvTitlePercent: TextView by bindView(R.id.title_percent)
    private val refreshLayout: SmartRefreshLayout by bindView(R.id.refresh_layout)
    private val recyclerView: RecyclerView by bindView(R.id.list)
    /**
     * Set before a request and cleared in both callbacks of every request path, so this fragment
     * starts at most one request at a time.
     */
    private var loading: Boolean = false

    /**
     * Row count of one page. Requests never fetch a single later page. They ask for pageSize *
     * pages rows in one call.
     */
    private var pageSize: Int = 30

    private var type: String = ""
    /**
     * Number of pages shown. It is reset to 1 by refresh and raised only by a non-empty loadMore
     * response. After two such load-mores it is 3, so autoRefresh asks for 90 rows.
     */
    private var page = 1
    private var sortOrder = "desc"// sortOrder 正序:asc ，倒序:desc
    private var sortField = "percent"// 排序字段, percent:涨跌幅， current:当前价

    /**
     * Carries the auto-refresh timer. It is cleared in onDestroyView so ticks stop with the view.
     */
    private val handler = Handler()

    companion object {
        // Stores type under "type", which onViewCreated reads back. A missing value becomes an
        // empty string.
        fun newInstance(type: String): RiseFallDistributionItenFragment {
            return RiseFallDistributionItenFragment().apply {
                arguments = Bundle().apply { putString("type", type) }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_rise_fall_item, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null) {
            type = arguments!!.getString("type") ?: ""
        }
        initViews()
        refresh()
        // The timer runs only when StockUtils reports a trading day. Its first tick comes 15
        // seconds after the first refresh.
        if (StockUtils.isTradingDay()) {
            //自动刷新
            handler.postDelayed(refreshRunnable, 15 * 1000L)
        }
    }

    override fun onDestroyView() {
        // Drops every pending post, refreshRunnable included. Without this, autoRefresh would keep
        // posting itself and updating views after they are gone.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    private fun initViews() {
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The adapter property is declared further down, but property initializers run during
        // construction, so it exists by the time views are created.
        recyclerView.adapter = adapter
        adapter.setEmptyView(SNBEmptyView(context!!))
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refresh()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadMore()
            }
        })

        // Tapping the active column flips asc/desc. Tapping the other column makes it active with
        // desc. Either way the arrows are redrawn and the list reloads from page 1.
        tvTitlePercent.setOnClickListener {
            if (sortField == "percent") {
                // 点击当前点，修改排序
                sortOrder = if (sortOrder == "desc") "asc" else "desc"
            } else {
                // 点击其他列，切换排序字段
                sortField = "percent"
                sortOrder = "desc"
            }
            onSortChanged()
            refresh()
        }

        tvTitlePrice.setOnClickListener {
            if (sortField == "current") {
                // 点击当前点，修改排序
                sortOrder = if (sortOrder == "desc") "asc" else "desc"
            } else {
                // 点击其他列，切换排序字段
                sortField = "current"
                sortOrder = "desc"
            }
            onSortChanged()
            refresh()
        }
    }

    /**
     * Clears the arrow on both headers, then gives only the active column a down arrow (desc) or
     * an up arrow (asc). It also reports event 2800/100 with the current tab type.
     */
    fun onSortChanged() {
        tvTitlePrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_no_sort_new, 0)
        tvTitlePercent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_no_sort_new, 0)
        (if (sortField == "current") tvTitlePrice else tvTitlePercent)
                .setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        if (sortOrder == "desc") R.drawable.arrow_down_sort_new
                        else R.drawable.arrow_up_sort_new, 0)

        val event = TrackEvent(2800, 100)
        event.addProperty("type", "涨跌分布")
        event.addProperty("tab", type)
        EventFacade.report(event)
    }

    fun loadMore() {
        if (loading) {
            return
        }
        loading = true

        // loadMore fetches every row up to the next page, not that page alone. With page 1 it asks
        // for 60 rows from page 1 and replaces the whole list.
        val requestSize = pageSize * (page + 1)

        val stockClientManager = StockClientManager.instance()
        stockClientManager.basicApi.getRiseFallDistributionDetail(type, 1, requestSize, sortOrder, sortField, object : ResponseListener<ArrayList<RiseFallDistributionItemBean>> {
            override fun onResponse(list: ArrayList<RiseFallDistributionItemBean>) {
                refreshLayout.finishLoadMore()
                if (list.size > 0) {
                    // The page count advances only when rows arrive, so an empty reply leaves page
                    // and data unchanged.
                    page += 1
                    adapter.setNewData(list)
                }
                // 返回数量少于请求数量，说明没有更多数据
                if (list.size < requestSize) {
                    refreshLayout.setEnableLoadMore(false)
                }
                loading = false
            }

            override fun onErrorResponse(exception: SNBFClientException) {
                refreshLayout.finishLoadMore()
                ErrorNotifier.showError(exception, true)
                loading = false
            }
        })
    }

    fun refresh() {
        // This runs before the busy check, so a sort change turns paging back on even when the
        // reload itself is skipped.
        refreshLayout.setEnableLoadMore(true)
        if (loading) {
            // While another request is running, it only stops the pull animation. page is not
            // reset and no new request is made.
            refreshLayout.finishRefresh()
            return
        }

        loading = true
        page = 1
        // After the reset, a refresh always asks for exactly pageSize rows (30).
        val requestSize = pageSize * page
        val stockClientManager = StockClientManager.instance()
        stockClientManager.basicApi.getRiseFallDistributionDetail(type, 1, requestSize, sortOrder, sortField, object : ResponseListener<ArrayList<RiseFallDistributionItemBean>> {
            override fun onResponse(list: ArrayList<RiseFallDistributionItemBean>) {
                refreshLayout.finishRefresh()
                if (list.size > 0) {
                    // An empty response keeps the old rows on screen rather than clearing them.
                    adapter.setNewData(list)
                }
                loading = false
            }

            override fun onErrorResponse(exception: SNBFClientException) {
                refreshLayout.finishRefresh()
                ErrorNotifier.showError(exception, true)
                loading = false
            }
        })
    }

    fun autoRefresh() {
        if (loading) {
            // 正在加载时跳过本次，但保持定时刷新
            handler.postDelayed(refreshRunnable, 15 * 1000L)
            return
        }

        loading = true
        val stockClientManager = StockClientManager.instance()
        // It re-requests all pages already shown, so loaded rows stay visible and get fresh
        // values. With page 2 it asks for 60 rows. It never changes page or the load-more state.
        val requestSize = pageSize * page
        stockClientManager.basicApi.getRiseFallDistributionDetail(type, 1, requestSize, sortOrder, sortField, object : ResponseListener<ArrayList<RiseFallDistributionItemBean>> {
            override fun onResponse(list: ArrayList<RiseFallDistributionItemBean>) {
                refreshLayout.finishLoadMore()
                if (list.size > 0) {
                    adapter.setNewData(list)
                }
                loading = false
            }

            override fun onErrorResponse(exception: SNBFClientException) {
                refreshLayout.finishLoadMore()
                ErrorNotifier.showError(exception, true)
                loading = false
            }
        })
        // The next tick is posted right after the request starts, so the timer keeps running
        // whether the request succeeds or fails.
        handler.postDelayed(refreshRunnable, 15 * 1000L)
    }

    /**
     * The timer tick. It is posted by onViewCreated, and after that only by autoRefresh.
     */
    private val refreshRunnable = object : Runnable {
        override fun run() {
            autoRefresh()
        }
    }

    private fun openStockDetail(position: Int) {
        // Returns without doing anything when the fragment is detached.
        val context = context ?: return
        val list = adapter.data as ArrayList<RiseFallDistributionItemBean>
        // The whole adapter list is passed in the same order, so position points at the tapped row
        // inside the detail list.
        StockDetailNavigator.openStockDetailList(context,
                toStocks(list), position, "extra_come_from_type", "00", null)
        // Event 2800/98 records the tab and the tapped symbol.
        val event = TrackEvent(2800, 98)
        event.addProperty("type", "涨跌分布")
        event.addProperty("tab", type)
        event.addProperty("symbol", adapter.getItem(position)?.symbol)
        EventFacade.report(event)
    }

    /**
     * Builds a Stock from each row's name and symbol only, keeping size and order, so adapter
     * positions stay valid.
     */
    private fun toStocks(list: ArrayList<RiseFallDistributionItemBean>): ArrayList<Stock> {
        val stocks = ArrayList<Stock>()
        for (i in 0 until list.size) {
            stocks.add(Stock(list[i].name, list[i].symbol))
        }
        return stocks
    }

    /**
     * Each view is looked up once per holder. Because the fields are nullable, a layout without
     * one of these ids simply leaves that field unset when binding.
     */
    class Holder(itemView: View) : BaseViewHolder(itemView) {
        val stockName: AutoAdjustSizeTextView? = itemView.findViewById<AutoAdjustSizeTextView?>(R.id.stock_name)
        val stockCode: TextView? = itemView.findViewById<TextView?>(R.id.stock_code)
        val columnTwo: TextView? = itemView.findViewById<TextView?>(R.id.column_two)
        val columnThree: TextView? = itemView.findViewById<TextView?>(R.id.column_three)
    }

    /**
     * Inflates item_rise_fall_distribution for each row and binds it through convert.
     */
    private val adapter = object : BaseQuickAdapter<RiseFallDistributionItemBean, Holder>(R.layout.item_rise_fall_distribution) {
        override fun convert(helper: Holder?, item: RiseFallDistributionItemBean?) {
            bindItem(helper, item)
        }

        private fun bindItem(b: Holder?, bean: RiseFallDistributionItemBean?) {
            b?.stockName?.text = bean?.name
            b?.stockCode?.text = bean?.symbol
            b?.columnTwo?.let {
                // A missing price shows "--" in the equal colour. Otherwise the price is formatted
                // with the row's tick_size, falling back to 0.01.
                if (bean?.current == null) {
                    it.text = "--"
                    it.setTextColor(PrivilegeConfig.getInstance().equalCode)
                } else {
                    it.text = StockUtils.formatPrice(bean.tick_size
                            ?: 0.01, bean.current)
                    // The price is coloured by percent, not by price, so both number columns share
                    // one colour.
                    it.setTextColor(PrivilegeConfig.getInstance().resolveCode(bean.percent))
                }
            }
            b?.columnThree?.let {
                if (bean?.percent == null) {
                    it.text = "--"
                    it.setTextColor(PrivilegeConfig.getInstance().equalCode)
                } else {
                    // The percent is formatted with a 0.01 step, and "%" is appended after
                    // formatting.
                    it.text = StockUtils.formatPercent(0.01, bean.percent) + "%"
                    it.setTextColor(PrivilegeConfig.getInstance().resolveCode(bean.percent))
                }
            }

            b?.itemView?.setOnClickListener {
                // layoutPosition is read at click time, so it still matches the row after the data
                // is replaced.
                openStockDetail(b.layoutPosition)
            }
        }
    }

}
