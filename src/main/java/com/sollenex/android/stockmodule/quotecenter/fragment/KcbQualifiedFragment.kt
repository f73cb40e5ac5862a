/*
 * Shows a paged, refreshable table of KCBQualifiedBean rows fetched from
 * basicApi.getKcbQualifiedList, 60 per request. onCreateView builds the RefreshableScrollTable and
 * takes its refresh layout, and onViewCreated wires the adapter and listeners before starting
 * autoRefresh. Pull-to-refresh resets page to 1 and load-more increments it, and both then call
 * requestBeans. Each callback checks the page it was sent for against the current page, appends
 * into beanList (the list the adapter was built with), then updates the empty view and whether
 * load-more stays enabled.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.StockCodeMapper
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment
import com.sollenex.android.stockmodule.model.KCBQualifiedBean
import com.sollenex.android.stockmodule.quotecenter.adapter.KcbQualifiedTableAdapter
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.RefreshableScrollTable
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTable
import com.sollenex.stock.StockDetailNavigator
import com.sollenex.temp.stock.Stock

/**
 * 科创板 KCBQualifiedBean 表格页面, 支持刷新与分页加载。
 */
class KcbQualifiedFragment : ThemedFragment() {
    companion object

    private var refreshLayout: SmartRefreshLayout? = null

    private var table: RefreshableScrollTable? = null

    private var adapter: KcbQualifiedTableAdapter? = null
    /**
     * The same list instance is handed to the adapter in initTable, so it is changed in place and
     * followed by notifyDataChanged rather than replaced.
     */
    private val beanList = ArrayList<KCBQualifiedBean>()

    /** 当前页, 从 1 开始. */
    private var page = 1

    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        super.onCreateView(inflater, viewGroup, bundle)
        table = RefreshableScrollTable(context)
        refreshLayout = table?.smartRefreshLayout
        return table
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run after onCreateView, which creates table and refreshLayout; the adapter and
        // listeners are in place before refreshLayout?.autoRefresh() is called.
        initTable()

        refreshLayout?.autoRefresh()
    }

    private fun initTable() {
        val context = this.context!!
        adapter = KcbQualifiedTableAdapter(beanList, context)
        table?.setTableAdapter(adapter)

        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadNextPage()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                reloadFirstPage()
            }
        })

        table?.setRowClickListener(object : ScrollableTable.RowClickListener {
            override fun onClick(row: Int) {
                // Rows at or past beanList.size are ignored, so a click never indexes out of
                // range.
                if (row < beanList.size) {
                    val bean: KCBQualifiedBean = beanList.get(row)
                    openStockDetail(bean)
                }
            }
        })
    }

    private fun openStockDetail(bean: KCBQualifiedBean) {
        // Rows with an empty or null symbol open nothing.
        if (TextUtils.isEmpty(bean.symbol)) {
            return
        }

        val context = this.context!!
        StockDetailNavigator.openStockDetail(context, Stock(bean.symbol),
            "extra_come_from_type", StockCodeMapper.getIndustryCode(), null
        )
    }

    private fun loadNextPage() {
        // Incremented before the request, and onErrorResponse rolls it back: a failed load of page
        // 3 returns page to 2, so the next load-more asks for 3 again.
        page++
        requestBeans()
    }

    /** 重新加载第一页. */
    private fun reloadFirstPage() {
        page = 1
        requestBeans()
    }

    private fun isFirstPage(): Boolean {
        return page == 1
    }

    private fun requestBeans() {
        val api = StockClientManager.instance().basicApi
        // Captured so the callbacks can tell whether page moved, by a refresh or another
        // load-more, while this request was in flight.
        val requestedPage = page
        api.getKcbQualifiedList(
            page, 60,
            object : ResponseListener<ArrayList<KCBQualifiedBean>> {

                override fun onResponse(response: ArrayList<KCBQualifiedBean>?) {
                    // A response for a page other than the current one is outdated and ignored.
                    if (requestedPage != page) {
                        return
                    }
                    appendBeans(response)
                    updateEmptyState()
                    // A null body keeps load-more enabled and leaves beanList as it was, while an
                    // empty list disables load-more and ends paging.
                    if (response == null) {
                        updateRefreshState(true)
                    } else {
                        updateRefreshState(!response.isEmpty())
                    }
                }

                override fun onErrorResponse(ex: SNBFClientException?) {
                    // Page 1 is never rolled back, and a failure for a page that is no longer
                    // current leaves page alone.
                    if (requestedPage > 1 && requestedPage == page) {
                        page--
                    }
                    updateEmptyState()
                    updateRefreshState(true)
                }

            }
        )
    }

    private fun appendBeans(response: ArrayList<KCBQualifiedBean>?) {
        response ?: return

        // Page 1 replaces the list so a refresh does not duplicate rows, and later pages append.
        if (isFirstPage()) {
            beanList.clear()
        }

        beanList.addAll(response)
        table?.notifyDataChanged()
    }

    private fun updateRefreshState(canLoadMore: Boolean) {
        // Both spinners are stopped because this runs after either a refresh or a load-more.
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
        refreshLayout?.setEnableLoadMore(canLoadMore)
    }

    private fun updateEmptyState() {
        if (beanList.isEmpty()) {
            table?.setEmptyViewVisible(true)
        } else {
            table?.setEmptyViewVisible(false)
        }
    }

}
