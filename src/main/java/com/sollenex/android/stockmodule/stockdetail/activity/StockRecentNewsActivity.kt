/*
 * Lists quick news items for the stock passed under "extra_stock", paged through getRecentNews in
 * pages of 50. Pull-to-refresh asks for items newer than the first loaded item, and the adapter's
 * load-more asks for items older than the last one. The adapter's list is the shared state: its
 * first and last created_at values are the cursors for both requests. A tracking event is also
 * reported when the screen is created.
 */
package com.sollenex.android.stockmodule.stockdetail.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.stock.StockModuleBaseActivity
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.StockRecentNewsBean
import com.sollenex.android.stockmodule.quotecenter.widget.industry.adapter.StickyHeaderAdapter
import com.sollenex.android.stockmodule.quotecenter.widget.industry.adapter.StickyHeaderDecoration
import com.sollenex.android.stockmodule.stockdetail.adapter.StockRecentNewsAdapter
import com.sollenex.android.stockmodule.view.CustomLoadMoreView
import com.sollenex.temp.stock.StockQuote

/**
 * 个股快报
 */
class StockRecentNewsActivity : StockModuleBaseActivity() {

    private val recyclerView by bindView<RecyclerView>(R.id.recycler_view)
    private val smartRefreshLayout by bindView<SmartRefreshLayout>(R.id.smart_refresh_layout)

    private var stockQuote: StockQuote? = null
    /**
     * It must exist before either load runs; loadOlderNews dereferences it with !!.
     */
    private var adapter: StockRecentNewsAdapter? = null

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_recent_news)

        stockQuote = intent.getParcelableExtra("extra_stock")
        setTitle("个股快报")

        // initNewsList runs first so the response has an adapter to fill; otherwise the safe calls
        // would drop the items.
        initNewsList()
        loadLatestNews()

        // "type" is built by concatenation, so a missing quote sends the text "null".
        EventFacade.report(TrackEvent(1600, 219).apply {
            addProperty("symbol", stockQuote?.symbol)
            addProperty("type", "" + stockQuote?.type)
        })
    }

    fun initNewsList() {
        adapter = StockRecentNewsAdapter(true, stockQuote)
        // A blank header at least 1 pixel high, kept visible alongside the empty view by the next
        // call.
        adapter!!.setHeaderView(View(this).apply { minimumHeight = 1 })
        adapter!!.setHeaderAndEmpty(true)
        adapter!!.setLoadMoreView(CustomLoadMoreView())
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // This cast requires StockRecentNewsAdapter to implement StickyHeaderAdapter, or it throws
        // at startup.
        recyclerView.addItemDecoration(StickyHeaderDecoration(adapter as StickyHeaderAdapter<*>))
        // The refresh layout's own load-more is turned off, so older pages come only from the
        // adapter's load-more listener.
        smartRefreshLayout.setEnableLoadMore(false)
        smartRefreshLayout.setEnableRefresh(true)
        smartRefreshLayout.setOnRefreshListener { loadLatestNews() }
        adapter!!.setEnableLoadMore(true)
        adapter!!.setOnLoadMoreListener { loadOlderNews() }
    }

    private fun loadLatestNews() {
        // The arguments are: the symbol (or "" with no quote), the first item's created_at (or -1
        // when the list is empty), -1, and a count of 50.
        StockClientManager.instance().basicApi.getRecentNews(
            stockQuote?.symbol ?: "",
            adapter?.data?.firstOrNull()?.created_at ?: -1L,
            -1L,
            50,
            object : ResponseListener<StockRecentNewsBean> {
                override fun onResponse(response: StockRecentNewsBean) {
                    // An empty response leaves the list as it is. Otherwise the items are
                    // prepended only if next_id equals the current first created_at. For example,
                    // with a first item at 1000, next_id 1000 prepends and next_id 900 replaces
                    // the whole list.
                    if (response.items.size > 0) {
                        val nextId = response.next_id
                        if (adapter?.data?.firstOrNull()?.created_at == nextId) {
                            adapter?.addData(0, response.items)
                        } else {
                            adapter?.setNewData(response.items)
                        }
                    }
                    // The refresh is finished on both success and error, so the spinner always
                    // stops.
                    smartRefreshLayout.finishRefresh()
                }

                override fun onErrorResponse(exception: SNBFClientException?) {
                    smartRefreshLayout.finishRefresh()
                }
            })
    }

    private fun loadOlderNews() {
        // Here the cursor is reversed: the second argument is -1 and the third is the last item's
        // created_at (or -1 when the list is empty).
        StockClientManager.instance().basicApi.getRecentNews(
            stockQuote?.symbol ?: "",
            -1L,
            adapter?.data?.lastOrNull()?.created_at ?: -1L,
            50,
            object : ResponseListener<StockRecentNewsBean> {
                override fun onResponse(response: StockRecentNewsBean) {
                    adapter?.addData(response.items)
                    // A next_max_id of -1 ends paging and hides the end view; any other value lets
                    // the next scroll request another page.
                    if (response.next_max_id == -1L) {
                        adapter!!.loadMoreEnd(true)
                    } else {
                        adapter!!.loadMoreComplete()
                    }
                }

                override fun onErrorResponse(exception: SNBFClientException?) {
                    // On error it is only marked complete, so scrolling to the end retries the
                    // same cursor.
                    adapter!!.loadMoreComplete()
                }
            })
    }
}
