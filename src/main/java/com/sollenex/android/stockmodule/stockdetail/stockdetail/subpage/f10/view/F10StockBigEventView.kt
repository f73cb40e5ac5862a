/*
 * Shows a stock's big-event list in a RecyclerView inside a SmartRefreshLayout and fetches it page
 * by page from the basic API. bind must be called first. It stores the fragment, quote and mode,
 * configures the list through setUpViews, then starts the first requestEvents. In "single" mode
 * three items load once, with no refresh or paging. In the other mode pull-to-refresh resets
 * pageIndex to 1 and load-more increments it, and the response handlers read pageIndex to choose
 * between replacing and appending rows. register and unregister attach the view to the default
 * EventBus, so a posted StateChangeEvent redraws the list.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockchart.view.MaxHeightRecyclerView
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.BigEvent
import com.sollenex.android.stockmodule.quotecenter.widget.industry.adapter.StickyHeaderDecoration
import com.sollenex.android.stockmodule.stockdetail.adapter.StockBigEventAdapter
import com.sollenex.android.stockmodule.stockdetail.model.StateChangeEvent
import com.sollenex.android.stockmodule.view.CustomLoadMoreView
import com.sollenex.temp.stock.StockQuote
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class F10StockBigEventView : FrameLayout, Liveness {

    private lateinit var fragment: Fragment
    private var stockQuote: StockQuote? = null
    private val smartRefreshLayout by bindView<SmartRefreshLayout>(R.id.smart_refresh_layout)
    private val recyclerView by bindView<MaxHeightRecyclerView>(R.id.recycler_view)
    private var type : String = ""
    private lateinit var adapter: StockBigEventAdapter
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * The page index starts at 1. Refresh, load-more and both response handlers share it, and the
     * handlers read it only after the request returns.
     */
    private var pageIndex = 1
    /**
     * setUpViews overwrites this default: it becomes 3 in single mode and 50 otherwise.
     */
    private var pageSize = 50

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.stock_fragment_stock_big_event, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.stock_fragment_stock_big_event, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.stock_fragment_stock_big_event, this)
    }

    fun bind(
        fragment: Fragment,
        stockQuote: StockQuote,
        type: String?
    ) {
        this.fragment = fragment
        this.stockQuote = stockQuote
        // A null or empty type falls back to "single", so bind(f, q, null) shows the compact
        // three-item list.
        this.type  = if (type.isNullOrEmpty()) "single" else type
        // setUpViews must run before requestEvents, because the response handlers use the lateinit
        // adapter.
        setUpViews()
        requestEvents()
    }

    private fun setUpViews() {
        adapter = StockBigEventAdapter(context, fragment)
        layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(StickyHeaderDecoration(adapter))
        // The refresh layout's own load-more stays off in both modes; paging runs only through the
        // adapter's load-more listener.
        smartRefreshLayout.setEnableLoadMore(false)
        //single 模式不需要加载更多，其他情况支持下拉刷新和加载更多。
        if (type == "single") {
            pageSize = 3
            adapter.setEmptyView(R.layout.empty_view,recyclerView)
            smartRefreshLayout.setEnableRefresh(false)
            adapter.setEnableLoadMore(false)
            recyclerView.setHasFixedSize(true)
            recyclerView.isNestedScrollingEnabled = false
        } else {
            pageSize = 50
            smartRefreshLayout.setEnableRefresh(true)
            recyclerView.isNestedScrollingEnabled = false
            adapter.setEnableLoadMore(true)
            adapter.setLoadMoreView(CustomLoadMoreView())
            smartRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    pageIndex = 1
                    requestEvents()
                }
            })
            adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
                override fun onLoadMoreRequested() {
                    // The page is advanced before the request; onErrorResponse steps it back if
                    // the request fails.
                    pageIndex++
                    requestEvents()
                }
            }, recyclerView)
        }
        // Each selection sends a tracking event: "page" is "1" in single mode and "2" otherwise,
        // and "state" is the value the adapter passes in.
        adapter.setSelectionListener {
            val trackEvent = TrackEvent(1600, 139)
            trackEvent.addProperty("type", stockQuote?.type?.toString() ?: "")
            if (type == "single") {
                trackEvent.addProperty("page", "1")
            } else {
                trackEvent.addProperty("page", "2")
            }
            trackEvent.addProperty("state", it)
            EventFacade.report(trackEvent)
        }
    }

    private fun requestEvents() {
        // Nothing is requested until bind has supplied a quote.
        if (stockQuote == null) {
            return
        }
        StockModuleManager.getInstance().getBasicApi()
                .getEventList(stockQuote?.symbol, -1, "all", null, null, pageIndex, pageSize, object : HostBoundListener<List<BigEvent>>(this) {
                    override fun onResponse(response: List<BigEvent>) {
                        handleResponse(response)
                    }

                    private fun handleResponse(response: List<BigEvent>) {
                        smartRefreshLayout.finishRefresh()
                        // An empty later page leaves the rows already shown untouched; an empty
                        // first page clears them.
                        if (!response.isEmpty() || pageIndex == 1) {
                            bindEvents(response)
                        }
                        // On the first page the empty view is set again, so an empty result shows
                        // it.
                        if (pageIndex == 1) {
                            adapter.setEmptyView(R.layout.empty_view,recyclerView)
                        }
                        adapter.loadMoreComplete()
                        // Load-more stays enabled only while pages come back non-empty, so the
                        // first empty page ends paging.
                        adapter.setEnableLoadMore(!response.isEmpty())
                    }

                    override fun onErrorResponse(exception: SNBFClientException) {
                        smartRefreshLayout.finishRefresh()
                        if (pageIndex == 1) {
                            adapter.setEmptyView(R.layout.empty_view,recyclerView)
                        } else {
                            // This rolls back the increment from onLoadMoreRequested, so a retry
                            // asks for the same page: a failed page 3 leaves pageIndex at 2.
                            pageIndex--
                        }
                        adapter.loadMoreComplete()
                    }
                })
    }

    private fun bindEvents(list : List<BigEvent>) {
        // The non-null assertion holds because requestEvents returns early without a quote.
        val name = stockQuote!!.name
        adapter.setStockName(name)
        // Page 1, from the first load or a refresh, replaces all rows; later pages append to them.
        if (pageIndex == 1) {
            adapter.setNewData (list)
        } else {
            adapter.addData (list)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * This reports alive unconditionally, whatever state the hosting fragment is in.
     */
    override fun isAlive(): Boolean {
        return true
    }

    /**
     * The check prevents double registration, because EventBus.register throws for a subscriber
     * that is already registered.
     */
    fun register() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Every StateChangeEvent, delivered on the main thread, redraws all rows; the event's contents
     * are never read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyDataSetChanged(@Suppress("UNUSED_PARAMETER") stateChange: StateChangeEvent) {
        adapter.notifyDataSetChanged()
    }

    companion object
}
