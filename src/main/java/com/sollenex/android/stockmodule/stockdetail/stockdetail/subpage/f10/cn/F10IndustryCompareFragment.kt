/*
 * Shows a stock's industry comparison list inside a lazily loaded tab. The fragment reads a quote
 * and a tab title from its arguments and turns the title into a report column key. On first show
 * it requests the core comparison data and, when that key is a PT metric, a separate PT percent
 * dataset. Whichever response arrives, it merges PT fields into the core bean, ranks the items,
 * refreshes the adapter and rebinds a header whose period switcher reruns the same steps locally.
 * Tapping a row opens that row's stock detail.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn

import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.StockCodeMapper
import com.sollenex.android.stockmodule.model.F10IndustryCompareBean
import com.sollenex.android.stockmodule.quotecenter.widget.CommonLinearLayoutManager
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.adapter.F10CNIndustryCompareAdapter
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNIndustryCompareHeaderView
import com.sollenex.android.stockmodule.util.IndustryCompareUtil
import com.sollenex.android.stockmodule.view.BaseLazyTabFragment
import com.sollenex.stock.StockDetailNavigator
import com.sollenex.temp.stock.Stock
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.StockUtils

/**
 * F10行业对比
 */
class F10IndustryCompareFragment : BaseLazyTabFragment() {

    companion object {
        /**
         * Stores the title and quote under the same keys readArguments reads back; the title later
         * decides the initial report column.
         */
        fun newInstance(title: String, stockQuote: StockQuote): F10IndustryCompareFragment {
            return F10IndustryCompareFragment().apply {
                arguments = Bundle().apply {
                    putString("extra_title", title)
                    putParcelable("extra_stock", stockQuote)
                }
            }
        }
    }

    /** 对比核心数据 */
    private var compareBean: F10IndustryCompareBean? = null

    /** PT 涨幅数据 */
    private var percentBean: F10IndustryCompareBean? = null

    /** 适配器 */
    private var adapter: F10CNIndustryCompareAdapter? = null

    /** 列头组件 */
    private var headerView: F10CNIndustryCompareHeaderView? = null

    /** 当前报告期 key */
    private var reportColumn: String = "pt_cy"

    /** Tab 标题 */
    private var titleStr: String = ""

    /** 股票数据 */
    private var stockQuote: StockQuote = StockQuote()

    private var recyclerView: androidx.recyclerview.widget.RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is kept and reused, so it is inflated once per fragment instance, but
        // readArguments and initViews still rerun on every call and build a fresh adapter.
        if (contentView == null) {
            contentView = inflater.inflate(
                R.layout.fragment_f10_cn_industry_compare,
                container,
                false
            )
        }
        // Must run before initViews, because the adapter is constructed with the stockQuote and
        // reportColumn values current at that moment.
        readArguments()
        initViews()
        return contentView
    }

    private fun initViews() {
        initRecyclerView()
    }

    fun loadData() {
        // The PT request is sent only for PT columns; otherwise percentBean stays null and
        // mergePercentFields returns early.
        if (hasReportColumn()) {
            loadPercentData()
        }
        loadCompareData()
    }

    override fun onFirstShow() {
        loadData()
    }

    // ==================== RecyclerView ====================

    /**
     * 初始化 RecyclerView
     */
    private fun initRecyclerView() {
        recyclerView = contentView!!.findViewById(R.id.industry_compare_recycler)
        recyclerView!!.run {
            layoutManager = CommonLinearLayoutManager(this@F10IndustryCompareFragment.context).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            // 内部滚动，不参与外部容器滚动
            isNestedScrollingEnabled = false
            // The column passed here only seeds the adapter; later period changes reach it through
            // updateCompareData.
            adapter = F10CNIndustryCompareAdapter(stockQuote, reportColumn).also {
                this@F10IndustryCompareFragment.adapter = it
                it.setEmptyView(R.layout.empty_view, this)
                it.setHeaderAndEmpty(true)
                it.setEnableLoadMore(false)
            }
        }
        // 点击跳转他股详情
        adapter!!.setOnItemClickListener { adapter, _, position ->
            if (adapter != null) {
                val data = adapter.data
                val c = context
                // Guards against an empty list or a stale position; the cast assumes every data
                // entry is an ItemBean.
                if (!data.isNullOrEmpty() && position < data.size && c != null) {
                    val clickedItem = data[position] as F10IndustryCompareBean.ItemBean
                    val quote = Stock(clickedItem.symbol)
                    StockDetailNavigator.openStockDetail(
                        c,
                        quote,
                        "extra_come_from_type",
                        StockCodeMapper.getSortCode(4),
                        null
                    )
                }
            }
        }
    }

    /**
     * 添加列头
     */
    private fun addHeaderView() {
        // A header can be added by both responses, so the old contents are cleared first to avoid
        // stacking two headers.
        if (adapter!!.headerLayoutCount > 0) {
            adapter!!.headerLayout.removeAllViews()
        }
        val view = LayoutInflater.from(context).inflate(
            R.layout.widget_f10_industry_compare_header,
            recyclerView,
            false
        )
        headerView = view.findViewById(R.id.compare_header)
        headerView!!.setSwitchReportTimeListener(object : F10CNIndustryCompareHeaderView.SwitchReportTimeListener {
            override fun onReportTimeSelected(reportTime: String) {
                // Switching period makes no network call: it re-ranks and redraws from the data
                // already held in compareBean.
                reportColumn = IndustryCompareUtil.labelToKey(reportTime)
                populateItemsFromCompare()
                refreshItemsAdapter()
                headerView?.bind(stockQuote, compareBean, reportColumn, activity)
            }
        })
        adapter!!.addHeaderView(view)
    }

    // ==================== 数据加载 ====================

    /**
     * 加载对比核心数据
     */
    private fun loadCompareData() {
        // A blank symbol means no request, so the list stays on its empty view.
        if (TextUtils.isEmpty(stockQuote.symbol)) return
        val category = StockUtils.typeToCategory(stockQuote.type)
        StockClientManager.instance().getBasicApi().getIndustryCompareBean(
            stockQuote.symbol,
            category,
            "all",
            object : ResponseListener<F10IndustryCompareBean> {
                override fun onResponse(response: F10IndustryCompareBean?) {
                    // A null response clears compareBean, and the items check below then returns
                    // before any UI work.
                    compareBean = response
                    // 合并 PT 数据
                    mergePercentFields()
                    if (compareBean?.items.isNullOrEmpty()) return
                    addHeaderView()
                    populateItemsFromCompare()
                    refreshItemsAdapter()
                    headerView?.bind(stockQuote, compareBean, reportColumn, activity)
                }

                override fun onErrorResponse(exception: SNBFClientException?) {
                }
            }
        )
    }

    /**
     * 加载 PT 涨幅数据
     */
    private fun loadPercentData() {
        if (TextUtils.isEmpty(stockQuote.symbol)) return
        StockClientManager.instance().getBasicApi().getForumPercentTarget(
            stockQuote.symbol,
            object : ResponseListener<F10IndustryCompareBean> {
                override fun onResponse(response: F10IndustryCompareBean?) {
                    percentBean = response
                    mergePercentFields()
                    // compareBean 未到时不刷新 UI
                    if (percentBean == null || compareBean?.items.isNullOrEmpty()) return
                    addHeaderView()
                    populateItemsFromCompare()
                    refreshItemsAdapter()
                    headerView?.bind(stockQuote, compareBean, reportColumn, activity)
                }

                override fun onErrorResponse(exception: SNBFClientException?) {
                }
            }
        )
    }

    /**
     * 合并 PT 数据到 compareBean
     */
    private fun mergePercentFields() {
        // Runs only for PT columns and only once both beans are present; calling it twice simply
        // copies the same values again.
        if (!hasReportColumn()) return
        if (compareBean == null || percentBean == null) return

        // The eight PT fields of the average row are overwritten from the percent bean's average.
        val avg = compareBean!!.avg
        val avg1 = percentBean!!.avg
        avg.ptCy = avg1.ptCy
        avg.pt20 = avg1.pt20
        avg.pt60 = avg1.pt60
        avg.pt120 = avg1.pt120
        avg.pt250 = avg1.pt250
        avg.pt500 = avg1.pt500
        avg.pt1250 = avg1.pt1250
        avg.ptAll = avg1.ptAll

        // Matches rows by symbol with a nested scan, so n compare items against m percent items
        // cost n×m comparisons. Rows with no match keep their old PT values, and if a symbol
        // repeats in percentBean, the last match wins.
        compareBean!!.items.forEach { item1 ->
            percentBean!!.items.forEach { item2 ->
                if (TextUtils.equals(item1.symbol, item2.symbol)) {
                    item1.ptCy = item2.ptCy
                    item1.pt20 = item2.pt20
                    item1.pt60 = item2.pt60
                    item1.pt120 = item2.pt120
                    item1.pt250 = item2.pt250
                    item1.pt500 = item2.pt500
                    item1.pt1250 = item2.pt1250
                    item1.ptAll = item2.ptAll
                }
            }
        }
    }

    /**
     * 按当前报告期整理对比数据
     */
    private fun populateItemsFromCompare() {
        // Ratios are applied for the current column first, then the items are sorted and ranked by
        // that same column, so both steps must use one reportColumn.
        val c = compareBean ?: return
        if (c.items.isNullOrEmpty()) return
        IndustryCompareUtil.applyCompareRatios(c, reportColumn, stockQuote)
        IndustryCompareUtil.sortAndRank(c.items, reportColumn)
    }

    /**
     * 刷新适配器
     */
    private fun refreshItemsAdapter() {
        if (compareBean?.items.isNullOrEmpty()) return
        // Hands over the current items together with the column so the adapter shows the matching
        // values, then redraws the whole list.
        adapter?.updateCompareData(compareBean!!.items, reportColumn)
        adapter?.notifyDataSetChanged()
    }

    // ==================== 工具方法 ====================

    /**
     * 读取参数
     */
    private fun readArguments() {
        // Requires arguments to be set, as newInstance does; without them this throws.
        arguments!!.apply {
            // If no quote was passed, the default empty StockQuote is kept.
            if (getParcelable<Parcelable>("extra_stock") != null) {
                stockQuote = getParcelable<Parcelable>("extra_stock") as StockQuote
            }
            titleStr = getString("extra_title", "")
            // Replaces the default "pt_cy" with the key derived from the tab title, so the title
            // decides whether PT data is fetched.
            reportColumn = IndustryCompareUtil.labelToKey(titleStr)
        }
    }

    /**
     * 判断当前报告期是否含 PT 指标
     */
    private fun hasReportColumn(): Boolean {
        return IndustryCompareUtil.isPtMetric(reportColumn)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
