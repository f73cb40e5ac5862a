/*
 * Shows a paged, scrollable table of applied listings filtered by an audit status code, above a
 * header that lists per-status counts and a timestamp. onViewCreated wires the views, then
 * triggers an auto refresh. Each refresh or load-more runs two independent requests: getKcbStatus
 * fills auditBeans for the header and the status dropdown, and getKcbDeclareList fetches a 60-row
 * page for selectedStatusCode into beanList. Picking a status, from the title or from the status
 * column header, reloads from page 1. After each page response, load-more is switched on or off
 * and the header's collapse behaviour is adjusted for short lists.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.rensara.framework.base.GsonHolder
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment
import com.sollenex.android.stockmodule.model.KCBAppliedBean
import com.sollenex.android.stockmodule.quotecenter.activity.KCBF10ListDetailActivity
import com.sollenex.android.stockmodule.quotecenter.adapter.KcbAppliedTableAdapter
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.RefreshableScrollTable
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTable
import com.sollenex.android.stockmodule.view.KCBAppliedListHead
import com.sollenex.android.stockmodule.view.KcbAppliedPopupWindow
import com.sollenex.temp.stock.Stock
import org.json.JSONObject

/**
 * 科创板审核列表
 */
class KcbAppliedListFragment : ThemedFragment() {

    companion object

    /**
     * These views are looked up in setupViews, which reads the fragment's root view, so they stay
     * null until onViewCreated has run.
     */
    private var refreshLayout: SmartRefreshLayout? = null
    private var scrollTable: RefreshableScrollTable? = null
    private var appBarLayout: AppBarLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_kcb_applied_list, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // autoRefresh fires the OnRefreshListener set in setupViews, so setupViews must come first
        // or the initial page 1 load would not start.
        refreshLayout?.autoRefresh()
    }

    private fun setupViews() {
        refreshLayout = view?.findViewById(R.id.smart_refresh_layout)
        scrollTable = view?.findViewById(R.id.scroll_table)
        appBarLayout = view?.findViewById(R.id.appBarLayout)
        titleView = view?.findViewById(R.id.scroll_table_title)
        // The title starts as allLabel; applyBeanList compares against this exact text to decide
        // whether to replace it with the label and count for status "0".
        titleView?.text = allLabel
        // beanList is only changed in place and never reassigned, so the list given to the adapter
        // here stays the one that appendBeans fills.
        tableAdapter = KcbAppliedTableAdapter(beanList, allLabel, context!!)
        scrollTable?.setTableAdapter(tableAdapter)
        scrollTable?.recyclerView?.overScrollMode = View.OVER_SCROLL_NEVER
        // The outer layout handles only pull-to-refresh; paging uses the table's inner
        // SmartRefreshLayout, whose load-more finishRefreshing switches on or off.
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setOnRefreshListener(
            object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    resetPageAndLoad()
                }
            })
        scrollTable?.smartRefreshLayout?.setOnLoadMoreListener(
            object : OnLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    loadMore()
                }
            })
        titleView?.setOnClickListener { showStatusDropdown(selectedStatusCode) }

        scrollTable?.setHeaderClickListener(
            object : ScrollableTable.HeaderClickListener {
                override fun onClick(column: Int, view: View) {
                    if (tableAdapter != null) {
                        val statusColumnIndex = tableAdapter!!.statusColumnIndex
                        if (column == statusColumnIndex) {
                            // 状态列，点击展示下拉框
                            showStatusDropdown(selectedStatusCode)
                        }
                    }
                }
            })
        scrollTable?.setRowClickListener(object : ScrollableTable.RowClickListener {
            override fun onClick(row: Int) {
                // The bounds check drops clicks on a row index that no longer exists in beanList.
                if (row < beanList.size) {
                    val bean = beanList[row]
                    openStockDetail(bean)
                }
            }
        })
        setupListHead()
    }

    private fun setupListHead() {
        listHead = KCBAppliedListHead(context!!)
        appBarLayout?.addView(listHead?.getContentView())
        val lp = listHead?.getContentView()?.layoutParams
        if (lp is AppBarLayout.LayoutParams) {
            // SCROLL_FLAG_SCROLL lets the header scroll away with the table;
            // setListHeadCollapseDisabled later clears or restores this flag.
            lp.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
            listHead?.getContentView()?.layoutParams = lp
        }
    }

    private fun openStockDetail(bean: KCBAppliedBean) {
        // Rows without a symbol open nothing.
        if (TextUtils.isEmpty(bean.symbol)) {
            return
        }
        val stock = buildStock(bean)
        KCBF10ListDetailActivity.start(context, stock)
    }

    private fun buildStock(bean: KCBAppliedBean): Stock {
        val stock = Stock()
        stock.setSymbol(bean.symbol)
        stock.setName(bean.name)
        return stock
    }

    /**
     * beanList holds the table rows; auditBeans holds the status entries from getKcbStatus, each
     * carrying auditStatusCode, auditStatus and count.
     */
    private var beanList = ArrayList<KCBAppliedBean>()
    private var auditBeans = ArrayList<KCBAppliedBean>()
    private var tableAdapter: KcbAppliedTableAdapter? = null
    private var listHead: KCBAppliedListHead? = null
    /**
     * Page numbers start at 1; loadMore increments before requesting, and a failed load-more rolls
     * the value back.
     */
    private var page = 1

    // 查询的状态
    private var selectedStatusCode: String? = "0"
    /**
     * Text shown in the title while no specific status has replaced it.
     */
    private val allLabel: String = "全部"

    private fun loadMore() {
        // For example, page goes from 2 to 3 here; if that request fails, onErrorResponse sets it
        // back to 2.
        page++
        loadData()
    }

    private fun resetPageAndLoad() {
        page = 1
        loadData()
    }

    private val isFirstPage: Boolean
        get() = page == 1

    private fun loadData() {
        // Both requests run on every refresh and load-more, and their responses can arrive in
        // either order.
        fetchHeaderData()
        fetchPage()
    }

    private var titleView: TextView? = null

    private fun fetchHeaderData() {
        JSONObject()
        val responseListener: ResponseListener<JsonObject> = object : ResponseListener<JsonObject> {
            override fun onResponse(response: JsonObject?) {
                if (response !is JsonObject) {
                    return
                }
                if (response.isJsonObject) {
                    // The items array is re-serialized and parsed with a TypeToken, because Gson
                    // needs the generic list type to build KCBAppliedBean elements.
                    if (response.has("items")) {
                        val json = response["items"].toString()
                        val gson = GsonHolder.getGson()
                        val type = object : TypeToken<ArrayList<KCBAppliedBean>>() {}.type
                        val items = gson.fromJson<ArrayList<KCBAppliedBean>>(json, type)
                        applyBeanList(items)
                    }
                    if (response.has("timestamp")) {
                        val json = response["timestamp"]
                        val timeStamp = json.asLong
                        listHead?.setDate(timeStamp)
                    }
                }
            }

            // On failure, the previous status entries and header stay as they were.
            override fun onErrorResponse(exception: SNBFClientException?) {}
        }
        val api = StockClientManager.instance().basicApi
        api.getKcbStatus(responseListener)
    }

    private fun applyBeanList(data: ArrayList<KCBAppliedBean>?) {
        // A null or empty list leaves the previous auditBeans in place, so the dropdown keeps
        // working.
        if (data == null || data.isEmpty()) {
            return
        }
        auditBeans.clear()
        auditBeans.addAll(data)
        // Only while the title still reads allLabel: for an entry with code "0", auditStatus "A"
        // and count 12, the title becomes "A(12)" and no longer matches allLabel on later
        // refreshes.
        if (titleView != null && titleView!!.text.toString() == allLabel) {
            selectedStatusCode = "0"
            updateTitle(selectedStatusCode)
        }
        refreshListHead()
    }

    private fun refreshListHead() {
        listHead?.bindBeans(auditBeans)
    }

    private fun fetchPage() {
        // Capturing the requested page lets the error handler tell whether page has changed since
        // this request was sent.
        val requestedPage = page
        val responseListener: ResponseListener<ArrayList<KCBAppliedBean>> =
            object : ResponseListener<ArrayList<KCBAppliedBean>> {
                override fun onResponse(response: ArrayList<KCBAppliedBean>?) {
                    val items = response
                    // A full page of 60 rows, or a null response, keeps load-more on. For example,
                    // 60 rows enables it and 35 rows disables it.
                    val canLoadMore = items == null || items.size >= 60
                    appendBeans(items)
                    updateEmptyView()
                    finishRefreshing(canLoadMore)
                }

                override fun onErrorResponse(exception: SNBFClientException?) {
                    // Rolls back only a load-more (page above 1) that is still current, so the
                    // next load-more requests the same page again.
                    if (page == requestedPage && requestedPage > 1) {
                        page = requestedPage - 1
                    }
                    updateEmptyView()
                    // After an error, load-more stays enabled so the user can retry.
                    finishRefreshing(true)
                }
            }
        val api = StockClientManager.instance().basicApi
        // The page size of 60 matches the thresholds used in onResponse and finishRefreshing.
        api.getKcbDeclareList(
            selectedStatusCode,
            page,
            60,
            responseListener
        )
    }

    private fun appendBeans(data: ArrayList<KCBAppliedBean>?) {
        if (data == null) {
            return
        }
        // Page 1 replaces all rows; later pages append to them.
        if (isFirstPage) {
            beanList.clear()
        }
        // Filtering removes nameless rows from the response list itself. canLoadMore was computed
        // before filtering, so a page may show fewer than 60 rows and still allow more.
        val filteredData = filterNamedBeans(data)
        beanList.addAll(filteredData)
        scrollTable?.notifyDataSetChanged()
    }

    private fun filterNamedBeans(data: ArrayList<KCBAppliedBean>): ArrayList<KCBAppliedBean> {
        // Removing through the iterator avoids a ConcurrentModificationException while looping.
        val iterator = data.iterator()
        while (iterator.hasNext()) {
            val bean = iterator.next()
            if (TextUtils.isEmpty(bean.name)) {
                iterator.remove()
            }
        }
        return data
    }

    private fun showStatusDropdown(selectedStatusCode: String?) {
        // The dropdown is built from auditBeans, so taps before getKcbStatus succeeds do nothing.
        if (auditBeans.isEmpty()) {
            return
        }
        // Declared before construction so the click listener can capture it and dismiss the popup.
        var popup: KcbAppliedPopupWindow? = null
        popup = KcbAppliedPopupWindow(context, auditBeans,
            selectedStatusCode!!,
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (v is TextView) {
                        // Each option TextView carries its status code in its tag.
                        val statusCode = v.getTag().toString()
                        selectStatusCode(statusCode)
                        popup?.dismiss()
                    }
                }
            })
        // Anchored below the table's first-column cell, offset by 10dp horizontally and 2dp
        // vertically.
        popup.showAsDropDown(
            scrollTable?.findViewById<View>(R.id.row_first_column),
            DisplayUtils.dipToPxFloat(10f).toInt(),
            DisplayUtils.dipToPxFloat(2f).toInt()
        )
    }

    private fun selectStatusCode(statusCode: String?) {
        if (TextUtils.isEmpty(statusCode)) {
            return
        }
        selectedStatusCode = statusCode
        // The title is updated from the cached auditBeans right away, without waiting for the new
        // page.
        resetPageAndLoad()
        updateTitle(selectedStatusCode)
    }

    private fun updateTitle(statusCode: String?) {
        val bean = findBeanByStatusCode(statusCode)
        // An unknown code leaves the title unchanged.
        if (bean == null) {
            return
        }
        titleView?.text = bean.auditStatus + "(" + bean.count + ")"
    }

    private fun finishRefreshing(isLoadMoreEnabled: Boolean) {
        // Both spinners are finished, whichever one started the load.
        refreshLayout?.finishRefresh()
        scrollTable?.smartRefreshLayout?.finishLoadMore()
        scrollTable?.smartRefreshLayout?.setEnableLoadMore(isLoadMoreEnabled)
        // 没有更多数据且不足一页时，若列表底部未超出屏幕，则禁止列表头随滚动收起
        if (!isLoadMoreEnabled && beanList.size < 60) {
            val arr = IntArray(2)
            scrollTable?.getLocationOnScreen(arr)
            scrollTable?.post(object : Runnable {
                override fun run() {
                    // Screen y of the table plus its bottom is compared with screen height after
                    // layout. For example, 300 + 900 = 1200 < 1920 keeps the header from
                    // collapsing.
                    setListHeadCollapseDisabled(arr[1] + (scrollTable?.bottom ?: 0) < DisplayUtils.getScreenHeightCompat(context))
                }
            })
        } else {
            setListHeadCollapseDisabled(false)
        }
    }

    /**
     * 为 true 时禁止列表头随滚动收起
     */
    private fun setListHeadCollapseDisabled(disabled: Boolean) {
        val lp = listHead?.getContentView()?.layoutParams
        if (lp is AppBarLayout.LayoutParams) {
            val value = if (disabled) 0 else AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
            // layoutParams are reassigned only when the flag changes, which avoids needless layout
            // requests.
            if (lp.scrollFlags != value) {
                lp.scrollFlags = value
                listHead?.getContentView()?.layoutParams = lp
            }
        }
    }

    private fun updateEmptyView() {
        // Runs after every page response or error, so the empty text reflects the current
        // beanList.
        view?.findViewById<View>(R.id.empty_view_desc)?.visibility = if (beanList.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun findBeanByStatusCode(statusCode: String?): KCBAppliedBean? {
        // Linear search where the first match wins; a null code matches only an entry whose
        // auditStatusCode is null.
        for (bean in auditBeans) {
            if (statusCode == bean.auditStatusCode) {
                return bean
            }
        }
        return null
    }
}
