/*
 * Shows a stock's industry comparison as a short ranked list in a card, with a grid of switch
 * buttons, a title that opens the full comparison screen, and a list header that picks a report
 * time. bindStock stores the quote and host activity, then starts up to two independent requests
 * whose responses can arrive in either order. Each response handler stores its bean, copies the
 * second bean's values into the comparison bean, and rebuilds the header, ranking and list. The
 * switch buttons and the header both call applyColumn, which changes the shared columnKey and
 * reruns merging, ranking and refresh on the cached beans.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.StockCodeMapper
import com.sollenex.android.stockmodule.model.F10IndustryCompareBean
import com.sollenex.android.stockmodule.quotecenter.widget.CommonLinearLayoutManager
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.F10CNIndustryCompareActivity
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.adapter.F10CNIndustryCompareAdapter
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.data.GridSwitchBtnFactory
import com.sollenex.android.stockmodule.util.IndustryCompareUtil
import com.sollenex.android.stockmodule.view.TabTitleView
import com.sollenex.stock.StockDetailNavigator
import com.sollenex.temp.stock.Stock
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.StockUtils

class F10CNIndustryCompareView : FrameLayout {

    /**
     * Null until bindStock runs; it is only passed on to the header's bind call.
     */
    private var activity: Activity? = null
    private var headerView: F10CNIndustryCompareHeaderView? = null
    private var adapter: F10CNIndustryCompareAdapter? = null
    /**
     * Holds the list shown by the adapter; each compare response replaces it whole, and
     * mergeAverages writes values from percentBean into it.
     */
    private var compareBean: F10IndustryCompareBean? = null
    private var percentBean: F10IndustryCompareBean? = null
    /**
     * Selected column; it decides whether merging runs, how items are ranked, and what the adapter
     * displays.
     */
    private var columnKey: String = "pt_cy"
    /**
     * An empty quote until bindStock runs; both requests return early while its symbol is empty.
     */
    private var stockQuote: StockQuote = StockQuote()

    private val gridSwitchBtnView by bindView<GridSwitchBtnView>(R.id.industry_compare_switch_view)
    private val titleView by bindView<TabTitleView>(R.id.industry_compare_title)
    private val mRecyclerView by bindView<RecyclerView>(R.id.industry_recycler)

    /**
     * Maximum number of rows shown on the card; getFirstPageData keeps the list to this size.
     */
    private val pageSize = 4

    /**
     * Every constructor inflates before the init calls, because the bindView lookups used by those
     * calls need the inflated children.
     */
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.widget_f10_cn_industry_compare, this)
        initSwitchButtons()
        initTitle()
        initRecyclerView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.widget_f10_cn_industry_compare, this)
        initSwitchButtons()
        initTitle()
        initRecyclerView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.widget_f10_cn_industry_compare, this)
        initSwitchButtons()
        initTitle()
        initRecyclerView()
    }

    /**
     * 数据绑定。
     */
    fun bindStock(stockQuote: StockQuote, activity: Activity) {
        this.stockQuote = stockQuote
        this.activity = activity

        // The compare request always runs, but the percent request runs only while the current
        // column passes isColumnValid.
        if (isColumnValid()) requestPercentData()
        requestCompareData()
    }

    // -----------------------------------------------------------------------------
    //  UI 初始化
    // -----------------------------------------------------------------------------

    private fun initSwitchButtons() {
        val btnList = GridSwitchBtnFactory.stageGrowthButtons()
        // This runs from the constructor, so the quote passed here is the default one created with
        // the field, not the quote later given to bindStock.
        gridSwitchBtnView.setData(stockQuote, btnList, 3)
        gridSwitchBtnView.setItemClickListener(object : GridSwitchBtnView.ItemSelectListener {
            override fun onItemSelected(position: Int) {
                // The button label is passed on, and applyColumn turns it into a column key.
                val tabName = btnList[position].tabName
                applyColumn(tabName)

                EventFacade.report(TrackEvent(1600, 241).also {
                    it.addProperty("name", btnList[position].tabName)
                })
            }
        })
    }

    private fun initTitle() {
        titleView.bind(
            context.resources.getString(R.string.stock_f10_industry_compare_title),
            "",
            true,
            object : TabTitleView.ClickListener {
                override fun onClick(view: View?) {
                    // The listener reads the field when clicked, so it opens the screen with the
                    // quote set by bindStock.
                    F10CNIndustryCompareActivity.launch(context, stockQuote)

                    EventFacade.report(TrackEvent(1600, 228).also {
                        it.addProperty("name", context.resources.getString(R.string.stock_f10_industry_compare_title))
                        it.addProperty("type", stockQuote.type.toString())
                    })
                }
            }
        )
    }

    @SuppressLint("WrongConstant")
    private fun initRecyclerView() {
        val layoutManager = CommonLinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        mRecyclerView.layoutManager = layoutManager
        // Turning off nested scrolling lets the surrounding scroll container move this short list
        // instead of the list scrolling by itself.
        mRecyclerView.isNestedScrollingEnabled = false

        // The adapter starts with the initial columnKey; refreshAdapter passes the current key
        // each time the data changes.
        adapter = F10CNIndustryCompareAdapter(stockQuote, columnKey).also {
            it.setEmptyView(R.layout.empty_view, mRecyclerView)
            it.setHeaderAndEmpty(true)
            it.setEnableLoadMore(false)
        }
        mRecyclerView.adapter = adapter

        // 列表点击跳转个股详情
        adapter!!.setOnItemClickListener { adapter, _, position ->
            if (adapter != null && !adapter.data.isNullOrEmpty() && position < adapter.data.size && context != null) {
                // The guard keeps the position inside the data list. The cast relies on every data
                // entry being an ItemBean.
                val itemBean = adapter.data[position] as F10IndustryCompareBean.ItemBean
                val stock = Stock(itemBean.symbol)
                StockDetailNavigator.openStockDetail(
                    context!!,
                    stock,
                    "extra_come_from_type",
                    StockCodeMapper.getSortCode(4),
                    null
                )
            }
        }
    }

    /**
     * 移除已有 Header 后重新创建并附加 Header。
     */
    private fun addHeaderView() {
        val compareAdapter = adapter!!
        // Header views are rebuilt on every response and on no other path. Clearing the existing
        // header container first keeps only one header after repeated responses, and headerView
        // always points to the newest one.
        if (compareAdapter.headerLayoutCount > 0) {
            compareAdapter.headerLayout.removeAllViews()
        }
        val headerRoot = LayoutInflater.from(context)
            .inflate(R.layout.widget_f10_industry_compare_header, mRecyclerView, false)
        headerView = headerRoot.findViewById(R.id.compare_header)
        headerView!!.setSwitchReportTimeListener(object : F10CNIndustryCompareHeaderView.SwitchReportTimeListener {
            override fun onReportTimeSelected(reportTime: String) {
                applyColumn(reportTime)
                EventFacade.report(TrackEvent(1600, 242))
            }
        })
        compareAdapter.addHeaderView(headerRoot)
    }

    // -----------------------------------------------------------------------------
    //  数据加载链
    // -----------------------------------------------------------------------------

    private fun requestCompareData() {
        // Without a symbol no request is sent, so the list stays on its empty view.
        if (TextUtils.isEmpty(stockQuote.symbol)) return
        val stockType = StockUtils.stockTypeToParam(stockQuote.type)
        StockClientManager.instance().getBasicApi().getIndustryCompareBean(
            stockQuote.symbol, stockType, "all",
            object : ResponseListener<F10IndustryCompareBean> {
                override fun onResponse(response: F10IndustryCompareBean?) {
                    handleCompareResult(response)
                }

                // A failed request changes no state, and the card keeps whatever it showed before.
                override fun onErrorResponse(exception: SNBFClientException?) {}
            })
    }

    private fun requestPercentData() {
        if (TextUtils.isEmpty(stockQuote.symbol)) return
        StockClientManager.instance().getBasicApi().getForumPercentTarget(
            stockQuote.symbol,
            object : ResponseListener<F10IndustryCompareBean> {
                override fun onResponse(response: F10IndustryCompareBean?) {
                    handlePercentResult(response)
                }

                override fun onErrorResponse(exception: SNBFClientException?) {}
            })
    }

    // -----------------------------------------------------------------------------
    //  数据处理
    // -----------------------------------------------------------------------------

    private fun handleCompareResult(bean: F10IndustryCompareBean?) {
        compareBean = bean
        // Merging runs before the null check. When the percent response has already arrived, its
        // values are copied in as soon as the compare data lands.
        mergeAverages()
        // With no items the method stops before building a header, so the adapter keeps its
        // earlier data or empty view.
        if (compareBean == null || compareBean?.items.isNullOrEmpty()) return

        addHeaderView()
        saveCompareData()
        refreshAdapter()
        headerView?.bind(stockQuote, compareBean, columnKey, activity)
    }

    private fun handlePercentResult(bean: F10IndustryCompareBean?) {
        percentBean = bean
        mergeAverages()
        // When the percent response comes first, compareBean is still null and this returns, and
        // handleCompareResult does the merge later. Empty items are not checked here, so a header
        // is still rebuilt while the save and refresh steps return early.
        if (percentBean == null || compareBean == null) return

        addHeaderView()
        saveCompareData()
        refreshAdapter()
        headerView?.bind(stockQuote, compareBean, columnKey, activity)
    }

    /**
     * 将 percentBean 的涨跌幅字段合并到 compareBean。
     */
    private fun mergeAverages() {
        // Merging is skipped for columns that fail isColumnValid and whenever either bean is
        // missing.
        if (!isColumnValid()) return
        val compare = compareBean ?: return
        val percent = percentBean ?: return

        compare.avg.ptCy = percent.avg.ptCy
        compare.avg.pt20 = percent.avg.pt20
        compare.avg.pt60 = percent.avg.pt60
        compare.avg.pt120 = percent.avg.pt120
        compare.avg.pt250 = percent.avg.pt250
        compare.avg.pt500 = percent.avg.pt500
        compare.avg.pt1250 = percent.avg.pt1250
        compare.avg.ptAll = percent.avg.ptAll

        // Every compare item is checked against every percent item by symbol. Items without a
        // match keep their own values, and if a symbol appears twice in percent.items, the last
        // match wins.
        compare.items.forEach { itemBean ->
            percent.items.forEach { itemB ->
                if (TextUtils.equals(itemBean.symbol, itemB.symbol)) {
                    itemBean.ptCy = itemB.ptCy
                    itemBean.pt20 = itemB.pt20
                    itemBean.pt60 = itemB.pt60
                    itemBean.pt120 = itemB.pt120
                    itemBean.pt250 = itemB.pt250
                    itemBean.pt500 = itemB.pt500
                    itemBean.pt1250 = itemB.pt1250
                    itemBean.ptAll = itemB.ptAll
                }
            }
        }
    }

    /**
     * 按当前列整理对比数据。
     */
    private fun saveCompareData() {
        val compare = compareBean ?: return
        if (compare.items.isNullOrEmpty()) return
        // Ratios are computed before sorting, so the ranking in sortAndRank uses the values just
        // applied for this column.
        IndustryCompareUtil.applyCompareRatios(compare, columnKey, stockQuote)
        IndustryCompareUtil.sortAndRank(compare.items, columnKey)
    }

    /**
     * 刷新 adapter 显示前四条数据。
     */
    private fun refreshAdapter() {
        if (compareBean == null || compareBean?.items.isNullOrEmpty()) return
        // The adapter gets only the trimmed first page plus the key, so it renders the same column
        // that was used for ranking.
        adapter?.updateCompareData(getFirstPageData(), columnKey)
        adapter?.notifyDataSetChanged()
    }

    // -----------------------------------------------------------------------------
    //  工具方法
    // -----------------------------------------------------------------------------

    private fun isColumnValid(): Boolean = IndustryCompareUtil.isPtMetric(columnKey)

    /**
     * 切换列并刷新 UI。
     */
    private fun applyColumn(tabName: String) {
        // Both the switch buttons and the header's report-time picker end here, so either control
        // changes the one shared columnKey.
        columnKey = IndustryCompareUtil.labelToKey(tabName)
        // If percentBean is null because the request was skipped or failed, this does nothing, and
        // the column uses compareBean's own values.
        mergeAverages()
        saveCompareData()
        refreshAdapter()
        headerView?.bind(stockQuote, compareBean, columnKey, activity)
    }

    /**
     * 获取前 4 条数据，当前股票不在前 4 名则替换第 4 条。
     */
    private fun getFirstPageData(): List<F10IndustryCompareBean.ItemBean> {
        val result = ArrayList<F10IndustryCompareBean.ItemBean>()
        val compare = compareBean
        // Callers must ensure compareBean is non-null, as refreshAdapter does. For example, 10
        // items give pageCount 4 and 3 items give pageCount 3.
        val pageCount = if (compare!!.items.size <= pageSize) compare.items.size else pageSize
        var currentStock: F10IndustryCompareBean.ItemBean? = null
        // This stays 0 when the quote's symbol is not in the list, so the first pageCount items
        // are shown unchanged. If the symbol appears more than once, the last index wins.
        var currentStockIndex = 0

        compare.items.forEachIndexed { index, item ->
            if (TextUtils.equals(item.symbol, stockQuote.symbol)) {
                currentStockIndex = index
                currentStock = item
            }
        }

        // With 10 items and the current stock at index 2, rows 0 to 3 are shown. At index 6, rows
        // 0 to 2 plus the item from index 6 are shown, so the current stock stays visible as the
        // fourth row.
        if (currentStockIndex < pageCount) {
            // 当前股票在前 4 名内，取前 4 条
            result.addAll(compare.items.subList(0, pageCount))
        } else {
            // 取前 3 + 当前股票
            result.addAll(compare.items.subList(0, pageCount - 1))
            currentStock?.let { result.add(it) }
        }
        return result
    }
}
