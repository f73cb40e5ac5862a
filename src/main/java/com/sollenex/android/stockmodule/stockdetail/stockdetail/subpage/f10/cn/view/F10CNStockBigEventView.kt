/*
 * Shows a stock's major events in a list with sticky headers, fetched page by page for the quote
 * given to setData. setData must be called first: it stores the fragment, quote and type, then
 * binds the views, configures the list and sends the first request, because the lateinit views and
 * adapter are only set there. The "single" type asks for three rows with refresh and load-more
 * off. Any other type asks for 50 rows per page, with pull-to-refresh and load-more that both
 * change page and call loadData. The response and error handlers adjust page, choose between
 * replacing and appending rows, and decide whether load-more goes on.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockchart.view.MaxHeightRecyclerView
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.model.BigEvent
import com.sollenex.android.stockmodule.quotecenter.widget.industry.adapter.StickyHeaderAdapter
import com.sollenex.android.stockmodule.quotecenter.widget.industry.adapter.StickyHeaderDecoration
import com.sollenex.android.stockmodule.stockdetail.adapter.StockBigEventAdapter
import com.sollenex.android.stockmodule.stockdetail.model.Placeholder
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.F10CNBaseFragment
import com.sollenex.temp.stock.StockQuote
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class F10CNStockBigEventView : FrameLayout, Liveness {

    private lateinit var smartRefreshLayout: SmartRefreshLayout
    private lateinit var recyclerView: MaxHeightRecyclerView
    private lateinit var adapter: StockBigEventAdapter
    private var layoutManager: LinearLayoutManager? = null
    //stockQuote
    private var stockQuote: StockQuote? = null
    private var fragment: F10CNBaseFragment? = null
    private var type: String = ""
    //分页
    private var page = 1
    /**
     * setupRecyclerView replaces this with 3 for "single" or 50 otherwise, and both response
     * handlers compare sizes against it.
     */
    private var pageSize = 50

    constructor(context: Context) : super(context) {
        View.inflate(getContext(), R.layout.widget_f10_cn_stock_big_event_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(getContext(), R.layout.widget_f10_cn_stock_big_event_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        View.inflate(getContext(), R.layout.widget_f10_cn_stock_big_event_view, this)
    }

    fun setData(
        targetFragment: F10CNBaseFragment,
        stockQuote: StockQuote,
        type: String
    ) {
        this.fragment = targetFragment
        this.stockQuote = stockQuote
        this.type = type
        //initViews
        initViews()
        //setupRecyclerView
        setupRecyclerView()
        //loadData
        loadData()

    }


    private fun initViews() {
        smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)!!
        recyclerView = findViewById<MaxHeightRecyclerView>(R.id.recycler_view)!!
    }

    private fun setupRecyclerView() {
        adapter = StockBigEventAdapter(context, fragment)
        layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        // The adapter must implement StickyHeaderAdapter, or this cast throws ClassCastException.
        val stickyHeaderDecoration = StickyHeaderDecoration(adapter as StickyHeaderAdapter<*>)
        recyclerView.addItemDecoration(stickyHeaderDecoration)
        // The refresh layout's own footer is turned off, so paging past the first page goes only
        // through the adapter's load-more.
        smartRefreshLayout.setEnableLoadMore(false)
        if (type == "single") {
            // Paging is off in this branch, so page stays 1 and every response replaces the rows.
            pageSize = 3
            val emptyView = R.layout.empty_view
            adapter.setEmptyView(emptyView, recyclerView)
            smartRefreshLayout.setEnableRefresh(false)
            adapter.setEnableLoadMore(false)

            recyclerView.setHasFixedSize(true)
            recyclerView.setNestedScrollingEnabled(false)
        } else {
            pageSize = 50
            smartRefreshLayout.setEnableRefresh(true)
            recyclerView.setNestedScrollingEnabled(false)
            adapter.setEnableLoadMore(true)
            // Refresh starts again from the first page, so showData replaces the rows instead of
            // appending them.
            smartRefreshLayout.setOnRefreshListener(OnRefreshListener {
                page = 1
                loadData()
            })
            adapter.setOnLoadMoreListener({
                // page is increased before the request, and onErrorResponse lowers it again if the
                // request fails.
                page++
                loadData()
            }, recyclerView)

        }
        adapter.setSelectionListener { state ->
            val trackEvent = TrackEvent(1600, 139)
            trackEvent.addProperty("type", stockQuote?.type?.toString() ?: "")
            if (type == "single") {
                trackEvent.addProperty("page", "1")
            } else {
                trackEvent.addProperty("page", "2")
            }
            trackEvent.addProperty("state", state)
            EventFacade.report(trackEvent)
        }
    }


    fun loadData() {
        if(stockQuote == null) return
        // The handlers below read the page field when the reply arrives, not the value it had when
        // this request was sent.
        StockClientManager.instance().basicApi.getEventList(
            stockQuote?.symbol,
            -1,
            "all",
            null,
            null,
            page,
            pageSize,
            object : HostBoundListener<List<BigEvent>>(this@F10CNStockBigEventView) {
                override fun onResponse(response: List<BigEvent>) {
                    smartRefreshLayout.finishRefresh()
                    // An empty later page leaves the rows already shown unchanged; an empty
                    // first page clears them.
                    if (response.isNotEmpty() || page == 1) {
                        showData(response)
                    }
                    if (page == 1)
                        // Setting the empty view again on the first page means an empty result
                        // shows it.
                        adapter.setEmptyView(R.layout.empty_view, recyclerView)
                    // This counts only the last response. With pageSize 50, a page of 30 rows
                    // ends paging, while a full page of 50 rows keeps load-more active.
                    if (response.size < pageSize) {
                        adapter.loadMoreEnd(true)
                    } else {
                        adapter.loadMoreComplete()
                    }
                }

                override fun onErrorResponse(exception: SNBFClientException) {
                    smartRefreshLayout.finishRefresh()
                    // This undoes the increment from load-more, so a failed page 3 sets page back
                    // to 2 and the next load-more asks for 3 again.
                    if (page > 1) page--
                    if (page == 1)
                        adapter.setEmptyView(R.layout.empty_view, recyclerView)
                    // Unlike onResponse, this counts every row the adapter holds. With pageSize
                    // 50, a failure with 120 rows shown marks load-more as failed so it can be
                    // retried, while a failure with fewer than 50 rows ends paging.
                    if (adapter.data.size < pageSize) {
                        adapter.loadMoreEnd(true)
                    } else {
                        adapter.loadMoreFail()
                    }
                }
            })
    }

    fun showData(datas: List<BigEvent>) {
        // This throws if no quote is set; loadData returns early without one, so its callbacks
        // only run after setData.
        val stockName = stockQuote!!.name
        adapter.setStockName(stockName)
        if (page == 1) {
            // Page 1 replaces every row, and later pages are appended after the existing ones.
            adapter.setNewData(datas)
        } else {
            adapter.addData(datas)
            adapter.notifyDataSetChanged()
        }
    }

    fun registerEventBus() {
        // The check makes repeated calls harmless, since EventBus throws when the same subscriber
        // is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * 状态变化时刷新列表
     * @param stateChange
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyDataSetChanged(stateChange: Placeholder) {
        // The Placeholder's contents are not read, so any posted Placeholder redraws every row on
        // the main thread.
        adapter.notifyDataSetChanged()
    }

    override fun isAlive(): Boolean {
        return true
    }

    companion object

}
