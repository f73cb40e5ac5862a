/*
 * Shows a stock's event list in a RecyclerView inside a pull-to-refresh layout, loaded page by
 * page from the basic API. onCreate reads the mode, height cap and stock from the arguments.
 * onViewCreated then finds the views, sets the adapter up for the mode, resets page to 1 and sends
 * the first request. In "single" mode it asks for 3 items with refresh and load-more turned off.
 * In any other mode it asks for 50 per page: pull-to-refresh resets page to 1 and load-more
 * advances it. The shared page field decides whether a response replaces or appends items, and it
 * is rolled back when a later page fails. While the fragment is registered on the EventBus, from
 * onResume until onDestroy, a StateChangeEvent redraws the list.
 */
package com.sollenex.android.stockmodule.stockdetail.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockchart.view.MaxHeightRecyclerView
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.model.BigEvent
import com.sollenex.android.stockmodule.quotecenter.widget.industry.adapter.StickyHeaderDecoration
import com.sollenex.android.stockmodule.stockdetail.adapter.StockBigEventAdapter
import com.sollenex.android.stockmodule.stockdetail.model.StateChangeEvent
import com.sollenex.android.stockmodule.view.CustomLoadMoreView
import com.sollenex.temp.AppBaseFragment
import com.sollenex.temp.stock.StockQuote
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BigEventFragment : AppBaseFragment() {
    companion object {

    }

    private lateinit var recyclerView: MaxHeightRecyclerView
    private lateinit var smartRefreshLayout: SmartRefreshLayout
    private lateinit var adapter: StockBigEventAdapter
    private var layoutManager: LinearLayoutManager? = null
    private var rootView: View? = null
    private var stockQuote: StockQuote? = null
    private var maxHeight: Int = 0
    private var viewCreated: Boolean = false
    /**
     * Becomes "single" unless the arguments say otherwise, and is compared against "single" in
     * setupAdapter and in the selection tracking.
     */
    private var mode = ""
    /**
     * One-based number of the page being requested; it is read when the response arrives to choose
     * between replacing and appending.
     */
    private var page = 1
    /**
     * setupAdapter overwrites this for the mode before any request is sent.
     */
    private var pageSize = 50




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An absent bundle and a missing key both fall back to "single", which selects the
        // compact, non-paging setup.
        mode = arguments?.getString("arg_param_extend", "single") ?: "single"
        // 0 means no cap, because initViews only applies a non-zero height.
        maxHeight = arguments?.getInt("max_height", 0) ?: 0
        stockQuote = arguments?.getParcelable("arg_param_stock")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated view is cached, so a recreated view reuses the same tree and initViews and
        // setupAdapter run against it again.
        if (rootView == null) {
            rootView = LayoutInflater.from(container?.context).inflate(
                R.layout.stock_fragment_stock_big_event,
                container,
                false
            )
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        setupAdapter()
        // Reset before the first request, so its response replaces the adapter's data instead of
        // being appended to it.
        page = 1
        viewCreated = true
        requestData()
    }
    private fun initViews() {
        smartRefreshLayout = rootView!!.findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout)!!
        recyclerView = rootView!!.findViewById<MaxHeightRecyclerView>(R.id.recycler_view)!!
        if (maxHeight != 0) {
            recyclerView.setHeight(maxHeight)
        }
    }
    private fun setupAdapter() {
        adapter = StockBigEventAdapter(context, this)
        layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        // Because the root view can be reused, old decorations are removed first so that sticky
        // headers are not stacked once for each onViewCreated.
        while (recyclerView.itemDecorationCount > 0) {
            recyclerView.removeItemDecorationAt(0)
        }
        recyclerView.addItemDecoration(StickyHeaderDecoration(adapter))
        // Load-more on the refresh layout stays off; paging in the multi-page mode comes only from
        // the adapter's load-more listener.
        smartRefreshLayout.setEnableLoadMore(false)
        if (mode == "single") {
            pageSize = 3
            adapter.setEmptyView(R.layout.empty_view, recyclerView)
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
            smartRefreshLayout.setOnRefreshListener(OnRefreshListener { refreshLayout ->
                page = 1
                requestData()
            })
            // page advances before the request, and onErrorResponse steps it back, so a retry asks
            // for the same page again.
            val mRequestLoadMoreListener =  BaseQuickAdapter.RequestLoadMoreListener {
                page += 1
                requestData()
            }
            adapter.setOnLoadMoreListener(mRequestLoadMoreListener, recyclerView)
        }
        // For each selection, reports the stock type (empty when it is unknown), "1" for single
        // mode or "2" otherwise, and the selected position as state.
        adapter.setSelectionListener { position ->
            val trackEvent =
                TrackEvent(1600, 139)
            trackEvent.addProperty("type", stockQuote?.type?.toString() ?: "")
            if (mode == "single") {
                trackEvent.addProperty("page", "1")
            } else {
                trackEvent.addProperty("page", "2")
            }
            trackEvent.addProperty("state", position)
            EventFacade.report(trackEvent)
        }
    }
    private fun requestData() {
        // Without a stock nothing is requested, and any running refresh indicator is not finished.
        if (stockQuote == null) {
            return
        }

        StockClientManager.instance().getBasicApi().getEventList(stockQuote?.symbol, -1, "all", null, null, page, pageSize,
                object : HostBoundListener<List<BigEvent>>(this@BigEventFragment) {
                    override fun onResponse(response: List<BigEvent>) {
                        smartRefreshLayout.finishRefresh()
                        // An empty later page leaves the existing items untouched; an empty
                        // first page clears them.
                        if (response.isNotEmpty() || page == 1) {
                            showData(response)
                        }
                        if (page == 1) {
                            adapter.setEmptyView(
                                R.layout.empty_view,
                                recyclerView
                            )
                        }
                        adapter.loadMoreComplete()
                        // Load-more stays on only while pages return items. Example: if page 3
                        // comes back empty, the list is kept and paging stops with page still at
                        // 3.
                        adapter.setEnableLoadMore(response.isNotEmpty())
                    }

                    override fun onErrorResponse(exception: SNBFClientException) {
                        smartRefreshLayout.finishRefresh()
                        if (page == 1) {
                            adapter.setEmptyView(
                                R.layout.empty_view,
                                recyclerView
                            )
                        }
                        // After a failed later page, for example page 4, page goes back to 3. A
                        // failed page 1 leaves it at 1.
                        if (page > 1) {
                            page -= 1
                        }
                        adapter.loadMoreComplete()
                    }
                })
    }
    /**
     * Page 1 replaces the whole list and later pages are appended. The stock is dereferenced
     * without a check, which relies on requestData returning early when it is null.
     */
    fun showData(datas: List<BigEvent>) {
        adapter.setStockName(stockQuote!!.name)
        if (page == 1) {
            adapter.setNewData(datas)
        } else {
            adapter.addData(datas)
            adapter.notifyDataSetChanged()
        }
    }
    override fun onResume() {
        super.onResume()
        // onResume runs on every return to the foreground, so the check keeps the fragment from
        // being registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Unregistering happens only here, so events are still received while the fragment is
        // paused or its view is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
    /**
     * Runs on the main thread and redraws every row so that the adapter shows the changed state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notifyDataSetChanged(stateChange: StateChangeEvent) {
        if (adapter != null) {
            adapter.notifyDataSetChanged()
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
