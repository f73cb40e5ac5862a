/*
 * Shows a finance "performance trends" card that switches between a chart-and-table view and a
 * balance view. bindStock stores the quote and activity, builds the tab buttons and wires their
 * listener. initChartData then sets the filter listeners and the default legend and starts the
 * first load, and initBalanceLabels fills the balance legend. loadFinanceData always calls the
 * same endpoint with the current filter and caches the result in profitObject, so a tab change
 * only redraws from the cache. Both views share filterPos, selectedIndex and profitObject. The
 * view passes itself as the Liveness of its request listener, and isAlive answers from the bound
 * activity's state.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.gson.JsonObject
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.model.f10.GridSwitchBtn
import com.sollenex.android.stockmodule.model.finance.FinanceIndicatorBean
import com.sollenex.android.stockmodule.stockdetail.finance.FinanceDataManager
import com.sollenex.android.stockmodule.stockdetail.finance.fragment.FinanceFilter
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.data.GridSwitchBtnFactory
import com.sollenex.android.stockmodule.view.TabTitleView
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.StockUtils

/**
 * 业绩趋势模块
 */
class F10CNPerformanceTrendsView : FrameLayout, Liveness {

    // 映射标题view
    private val titleView by bindView<TabTitleView>(R.id.title_view)
    // 映射标签view
    private val gridSwitchBtnView by bindView<GridSwitchBtnView>(R.id.switch_btn_view)
    // 映射财报信息view
    private val f10CNFinanceChartAndTableView by bindView<F10CNFinanceChartAndTableView>(R.id.finance_chart_and_table_view)
    // 映射财报资产view
    private val f10CNFinanceChartAndTableBalanceView by bindView<F10CNFinanceChartAndTableView>(R.id.finance_chart_and_table_balance_view)

    // Activity
    private var activity: Activity? = null
    // 当前索引
    private var selectedIndex = 0
    // Profit
    var profitObject: JsonObject? = null

    // 图表标签，两个标签
    private var chartLabels = ArrayList<String>()
    // 资产标签，三个标签
    private var balanceLabels = ArrayList<String>()
    // 颜色值表，两个颜色
    private var chartColors = ArrayList<Int>()
    // 三个颜色
    private var balanceColors = ArrayList<Int>()
    // 列表值
    private var gridSwitchBtns: List<GridSwitchBtn> = ArrayList()
    /** 当前stock的市场类型。 */
    var market = ""

    /** 当前stockquote  */
    private var stockQuote: StockQuote? = null

    /** 当前筛选  */
    var filterPos = 1
    /**
     * filterPos indexes this array directly, and the index comes from either chart view's filter
     * callback, so it must stay within 0..4; the default of 1 selects Q_YEAR.
     */
    var filters = arrayOf(FinanceFilter.Q_All, FinanceFilter.Q_YEAR, FinanceFilter.Q_MIDDLE, FinanceFilter.Q_ONE, FinanceFilter.Q_TWO)

    constructor(context: Context) : super(context) {
        // 从XML解析布局并添加到自身，使 bindView 可以找到子视图
        View.inflate(context, R.layout.widget_f10_cn_performance_trends, this)
        // 初始化视图
        initView()
    }

    /**
     * Inflation must come before initView, because initView reaches titleView through bindView.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.widget_f10_cn_performance_trends, this)
        initView()

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.widget_f10_cn_performance_trends, this)
        initView()

    }


    /**
     * chartColors only matters before bindStock, because initChartData replaces it with a new list
     * holding the same two drawables.
     */
    private fun initView() {
        // 标题绑定
        titleView.bind("业绩趋势", "", false, null)
        // 添加🔵颜色
        chartColors.add(R.drawable.oval_blue)
        // 添加🟡颜色
        chartColors.add(R.drawable.yellow_circular)
    }

    /**
     * 初始化资产标签
     */
    private fun initBalanceLabels() {
        // Clearing first keeps a repeated bindStock from appending duplicates; labels and colors
        // pair up by position, for example "负债率" with yellow_circular.
        balanceLabels.clear()
        balanceColors.clear()
        // 设置Balance的标签
        balanceLabels.add("总资产(元)")
        balanceLabels.add("总负债(元)")
        balanceLabels.add("负债率")
        // 设置Balance的颜色
        balanceColors.add(R.drawable.oval_blue)
        balanceColors.add(R.drawable.oval_red)
        balanceColors.add(R.drawable.yellow_circular)
    }

    /**
     * 初始化图表数据
     */
    private fun initChartData() {
        // 设置股票的市场类型
        market = StockUtils.getMarket(stockQuote!!.type)
        // 设置筛选点击监听
        f10CNFinanceChartAndTableView.setOnItemClickListener(object : F10CNFinanceChartAndTableView.DataRefresher {
            // A filter change on the chart view stores the shared index and reloads the data for
            // the chart rendering.
            override fun onFilterSelected(filter: FinanceFilter, index: Int) {
                // 设置过滤
                filterPos = index
                loadFinanceData(false)
            }
        })

        // The balance view does the same, but it also reports tracking event 1600/233 and renders
        // the reloaded data as balance detail.
        f10CNFinanceChartAndTableBalanceView.setOnItemClickListener(object : F10CNFinanceChartAndTableView.DataRefresher {
            override fun onFilterSelected(filter: FinanceFilter, index: Int) {
                filterPos = index
                EventFacade.report(
                        TrackEvent(1600, 233)
                )
                loadFinanceData(true)
            }
        })

        // 设置默认列表值和颜色
        chartLabels = ArrayList()
        // gridSwitchBtns must already be filled by bindStock, or index 0 throws; this legend
        // matches the first tab, which is where selectedIndex starts.
        chartLabels.add(gridSwitchBtns[0].tabName + "(元)")
        chartLabels.add("同比")
        chartColors = ArrayList()
        chartColors.add(R.drawable.oval_blue)
        chartColors.add(R.drawable.yellow_circular)
        // 加载财报信息
        loadFinanceData(false)
    }


    // region bind method
    /**
     * 绑定股票数据和Activity
     */
    fun bindStock(stockQuote: StockQuote, activity: Activity) {
        // Both fields must be set before initChartData, which dereferences stockQuote with !!, and
        // before any callback checks isAlive.
        this.stockQuote = stockQuote
        this.activity = activity

        // 设置gridSwitch标签
        gridSwitchBtns = GridSwitchBtnFactory.profitRevenueCashDebtButtons()
        // 设置数据给页面
        gridSwitchBtnView.setData(stockQuote, gridSwitchBtns, 4)
        // 设置标签选择监听
        gridSwitchBtnView.setItemClickListener(object : GridSwitchBtnView.ItemSelectListener {
            // selectedIndex is updated before applyTab because updateChartDetail reads it to pick
            // the indicator.
            override fun onItemSelected(index: Int) {
                selectedIndex = index
                applyTab(index)
                val event =
                        TrackEvent(1600, 232)
                event.addProperty("name", gridSwitchBtns[index].tabName)
                EventFacade.report(event)
            }
        })

        // 初始化股票图表数据
        initChartData()
        // 初始化资产标签
        initBalanceLabels()
    }

    /**
     * Index 3 (the fourth button) shows the balance view and every other index shows the chart
     * view. setCurrentPosition re-syncs the visible filter with the shared filterPos, which the
     * other view may have changed. The redraw uses the cached profitObject and makes no new
     * request.
     */
    private fun applyTab(index: Int) {
        if (index != 3) {
            f10CNFinanceChartAndTableBalanceView.visibility = View.GONE
            f10CNFinanceChartAndTableView.visibility = View.VISIBLE
            f10CNFinanceChartAndTableView.setCurrentPosition(filterPos)
            chartLabels.clear()
            chartLabels.add(gridSwitchBtns[index].tabName + "(元)")
            chartLabels.add("同比")
            f10CNFinanceChartAndTableView.setLegendData(chartLabels, chartColors)
            updateChartDetail()
        } else if (index == 3) {
            f10CNFinanceChartAndTableView.visibility = View.GONE
            f10CNFinanceChartAndTableBalanceView.visibility = View.VISIBLE
            f10CNFinanceChartAndTableBalanceView.setCurrentPosition(filterPos)
            f10CNFinanceChartAndTableBalanceView.setLegendData(balanceLabels, balanceColors)
            updateBalanceDetail()
        }
    }

    /**
     * profitObject is null until a response arrives, and it is null when that response lacks a
     * "data" object.
     */
    private fun updateBalanceDetail() {
        val financeResult = FinanceDataManager.getInstance().buildBalanceShow(profitObject)
        f10CNFinanceChartAndTableBalanceView.setDetailData(financeResult)
    }

    private fun updateChartDetail() {
        // The market's performance-trend list is indexed by selectedIndex, so its order must match
        // the grid buttons, and each entry is cast to FinanceIndicatorBean.
        val financeResult = FinanceDataManager.getInstance().buildSpecialIndicatorShow(profitObject, FinanceDataManager.getInstance().getPerformanceTrendList(market)[selectedIndex] as FinanceIndicatorBean)
        f10CNFinanceChartAndTableView.setDetailData(financeResult)
    }

    /**
     * Without a bound quote this returns silently. isBalance only selects which view renders the
     * result, because the request itself is the same for both views.
     */
    fun loadFinanceData(isBalance: Boolean) {
        if (stockQuote == null) return
        StockClientManager.instance().getBasicApi()
                .getFormattedF10JsonDetail(stockQuote!!.symbol, "/v5/stock/finance/cn/perf_trend", StockUtils.getMarket(stockQuote!!.type), true, filters[filterPos].type, object : HostBoundListener<JsonObject?>(this) {
                    // A null body changes nothing. Otherwise "data" replaces the cache. A missing
                    // "last_report_name" key gives null, which is not false, so it falls to the
                    // error view just like a JSON null.
                    override fun onResponse(`object`: JsonObject?) {
                        if (`object` != null) {
                            profitObject = `object`.getAsJsonObject("data")
                            if (profitObject?.get("last_report_name")?.isJsonNull == false) {
                                //  构造详细数据
                                if (!isBalance) {
                                    updateChartDetail()
                                } else {
                                    updateBalanceDetail()
                                }
                            } else {
                                //  没有财报数据
                                setErrorView(isBalance)
                            }
                        }
                    }

                    // A failed request clears whichever view made the call, using the same path as
                    // a response that has no report.
                    override fun onErrorResponse(error: SNBFClientException) {
                        setErrorView(isBalance)
                    }
                })
    }

    // 设置错误view的展示
    fun setErrorView(isBalance: Boolean) {
        // The legend is re-applied before the detail is cleared with null, so the empty view still
        // shows its labels.
        if (!isBalance) {
            f10CNFinanceChartAndTableView.setLegendData(chartLabels, chartColors)
            f10CNFinanceChartAndTableView.setDetailData(null)
        } else {
            f10CNFinanceChartAndTableBalanceView.setLegendData(balanceLabels, balanceColors)
            f10CNFinanceChartAndTableBalanceView.setDetailData(null)
        }
    }

    // endregion
    override fun isAlive(): Boolean {
        // Reports the host as alive while the bound activity is neither finishing nor destroyed.
        return activity?.let { !it.isFinishing && !it.isDestroyed } ?: (context != null)
    }
}
