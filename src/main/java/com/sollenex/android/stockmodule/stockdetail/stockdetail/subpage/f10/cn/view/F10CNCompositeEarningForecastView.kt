/*
 * Loads a stock's earning forecast and draws it as a line chart with three switchable metrics:
 * per-share earnings, net profit and revenue. bindStockQuote stores the quote, builds the switch
 * buttons and title, then requests data; the response fills the three point lists and showTab
 * hands the selected list to the line view. Touches on the event layer are mapped to a point index
 * and shown in a press overlay. selectPosition, tabData and the lists are shared by all of these,
 * so tabData must exist, via bindStockQuote, before any tab is drawn or pressed.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockchart.listener.PressListener
import com.sollenex.android.stockchart.view.EventView
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.f10.GridSwitchBtn
import com.sollenex.android.stockmodule.model.f10.cn.F10CNCompositeEarningForecast
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.data.GridSwitchBtnFactory
import com.sollenex.android.stockmodule.view.StockEmptyView
import com.sollenex.android.stockmodule.view.TabTitleView
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.StockUtils

class F10CNCompositeEarningForecastView : FrameLayout {

    /**
     * Active tab index: 0 reads epsList, 1 profitList, 2 revenueList. It survives reloads, so a
     * new response is drawn on the last chosen tab.
     */
    private var selectPosition = 0
    /**
     * Filled in updateSwitchButtons; showTab and updatePressPosition read it with !!, so they
     * depend on bindStockQuote having run.
     */
    private var tabData: List<GridSwitchBtn>? = null
    private var stockQuote: StockQuote? = null
    /**
     * Each list holds one optional actual-year point followed by up to three forecast points, so
     * it never exceeds the capacity of 4. All three are cleared and rebuilt on every successful
     * response.
     */
    private val epsList = ArrayList<F10CNCompositeEarningForecastLineView.EarningForecast>(4)
    private val profitList = ArrayList<F10CNCompositeEarningForecastLineView.EarningForecast>(4)
    private val revenueList = ArrayList<F10CNCompositeEarningForecastLineView.EarningForecast>(4)

    /**
     * Transparent touch layer whose press and click events drive the press overlay above the
     * chart.
     */
    private val mEventView by bindView<EventView>(R.id.event_view)
    private val mTitleView by bindView<TabTitleView>(R.id.composite_earning_forecast_title)
    private val mEmptyView by bindView<StockEmptyView>(R.id.composite_earning_empty)
    private val mSwitchBtnView by bindView<GridSwitchBtnView>(R.id.composite_earning_forecast_switch_btn_view)
    private val mEarningForecastPressView by bindView<F10CNCompositeEarningForecastPressView>(R.id.composite_earning_forecast_press)
    private val mEarningForecastLineView by bindView<F10CNCompositeEarningForecastLineView>(R.id.composite_earning_forecast_line_chart)

    constructor(context: Context) : super(context) {
        // The layout must be inflated before bindListeners, because the bindView properties look
        // up these children.
        View.inflate(context, R.layout.widget_f10_cn_composite_earning_forecast, this)
        bindListeners()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.widget_f10_cn_composite_earning_forecast, this)
        bindListeners()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.widget_f10_cn_composite_earning_forecast, this)
        bindListeners()
    }

    /**
     * The quote is stored first because updateSwitchButtons dereferences it with !! and
     * loadForecast reads its symbol; every call starts a new request.
     */
    fun bindStockQuote(stockQuote: StockQuote, showTitle: Boolean, showSwitch: Boolean) {
        this.stockQuote = stockQuote
        updateSwitchButtons(showSwitch)
        updateTitle(showTitle)
        loadForecast()
    }

    private fun updateTitle(visible: Boolean) {
        val context = this.context
        mTitleView.bind(context.resources.getString(R.string.stock_f10_cn_composite_earning_forecast), "", false, null)
        this.mTitleView.visibility = if (visible) VISIBLE else GONE
    }

    private fun updateSwitchButtons(visible: Boolean) {
        this.mSwitchBtnView.visibility = if (visible) VISIBLE else GONE
        this.tabData = GridSwitchBtnFactory.perShareProfitButtons()
        this.mSwitchBtnView.setData(this.stockQuote!!, this.tabData!!, 3)
        // selectPosition is set before showTab because showTab takes the tab name from tabData
        // through selectPosition, not through its argument.
        this.mSwitchBtnView.setItemClickListener(object : GridSwitchBtnView.ItemSelectListener {
            override fun onItemSelected(position: Int) {
                this@F10CNCompositeEarningForecastView.selectPosition = position
                this@F10CNCompositeEarningForecastView.showTab(position)
            }
        })
    }

    private fun bindListeners() {
        // Press start and move both reposition the overlay, while press end and a plain tap hide
        // it; a pause changes nothing.
        this.mEventView.setOnPressListener(object : PressListener {
            override fun onPressStart(x: Float, y: Float) {
                updatePressPosition(x)
            }

            override fun onPressMove(x: Float, y: Float) {
                updatePressPosition(x)
            }

            override fun onPressEnd() {
                this@F10CNCompositeEarningForecastView.mEarningForecastPressView.hide()
            }

            override fun onPressPause(x: Float, y: Float) {

            }
        })
        this.mEventView.setOnEventViewClickListener(object : EventView.OnEventViewClickListener {
            override fun onEventViewClick(x: Float, y: Float) {
                this@F10CNCompositeEarningForecastView.mEarningForecastPressView.hide()
            }
        })
    }

    /**
     * Maps a touch x to the nearest chart point and shows its details with the chart's bounds and
     * x offsets. It returns early while the line view has no data, for example before the first
     * response.
     */
    fun updatePressPosition(x: Float) {
        val data = mEarningForecastLineView.lineData
        if (data == null || data.isEmpty()) {
            return
        }

        // The index comes from the series that showTab gave the line view, which is the list
        // picked below for the same selectPosition, so the index ranges match.
        val index = mEarningForecastLineView.indexAt(x)
        val startY = mEarningForecastLineView.chartStartY
        val endY = mEarningForecastLineView.chartEndY
        val startX = mEarningForecastLineView.chartStartX
        val endX = mEarningForecastLineView.chartEndX
        val offsetList = mEarningForecastLineView.xOffsetList
        // Chart start x truncated to whole pixels, e.g. 12.7 becomes 12.
        val leftMargin = mEarningForecastLineView.chartStartX.toInt()

        val earningForecast = if (selectPosition == 1)
            profitList[index]
        else if (selectPosition == 2)
            revenueList[index]
        else
            epsList[index]

        mEarningForecastPressView.showPress(x, startY, endY, startX, endX, this.tabData!!.get(selectPosition).getTabName(), offsetList, index, earningForecast, leftMargin)
    }

    private fun loadForecast() {
        // With no quote or an empty symbol no request is sent and the views keep whatever they
        // showed before.
        if (stockQuote != null && !TextUtils.isEmpty(stockQuote!!.symbol)) {
            val instance = StockModuleManager.getInstance()
            val api = instance.getBasicApi()
            val symbolType = StockUtils.getSymbolType(stockQuote!!.getType())
            api.getCompositeEarningForecast(symbolType, stockQuote!!.symbol, object : ResponseListener<F10CNCompositeEarningForecast> {
                override fun onResponse(response: F10CNCompositeEarningForecast) {
                    // 无真实值或预测值则显示空
                    if (response.getReally() == null && (response.getForecast() == null || response.getForecast().isEmpty())) {
                        this@F10CNCompositeEarningForecastView.applyEmptyState(true)
                        return
                    }

                    this@F10CNCompositeEarningForecastView.applyEmptyState(false)
                    this@F10CNCompositeEarningForecastView.applyForecast(response)
                    // Redraws with the remembered tab, so switching tabs before the response
                    // arrives is kept.
                    this@F10CNCompositeEarningForecastView.showTab(selectPosition)
                }

                override fun onErrorResponse(e: SNBFClientException?) {
                    // A failed request only toggles visibility; the lists keep their previous
                    // contents.
                    this@F10CNCompositeEarningForecastView.applyEmptyState(true)
                }
            })
        }
    }

    private fun showTab(position: Int) {
        // Hiding the overlay first keeps it from pointing at a point of the previous series.
        this.mEarningForecastPressView.hide()
        if (position == 0) {
            this.mEarningForecastLineView.setData(this.tabData!!.get(selectPosition).getTabName(), this.epsList)
        } else if (position == 1) {
            this.mEarningForecastLineView.setData(this.tabData!!.get(selectPosition).getTabName(), this.profitList)
        } else if (position == 2) {
            this.mEarningForecastLineView.setData(this.tabData!!.get(selectPosition).getTabName(), this.revenueList)
        }
    }

    /**
     * Each metric list is built on its own, so lengths can differ. Example: an actual year with
     * EPS plus four forecasts whose second has null EPS gives epsList of actual, forecast 0 and
     * forecast 2; the fourth forecast is never read.
     */
    private fun applyForecast(forecast: F10CNCompositeEarningForecast) {
        this.epsList.clear()
        this.profitList.clear()
        this.revenueList.clear()

        val actualData = forecast.getReally()
        val forecastList = forecast.getForecast()

        // 每股收益
        if (actualData != null && actualData.getEps() != null) this.epsList.add(F10CNCompositeEarningForecastLineView.EarningForecast(actualData.getYear(), actualData.getEps()!!, true))
        // The forecast list may be null, and this guard also makes reading index 0 safe; later
        // indices are checked against size.
        if (forecastList.isNullOrEmpty().not()) {
            if (forecastList[0].getEps() != null) this.epsList.add(F10CNCompositeEarningForecastLineView.EarningForecast(forecastList[0].getYear(), forecastList[0].getEps()!!, false))
            if (forecastList.size > 1 && forecastList[1].getEps() != null) this.epsList.add(F10CNCompositeEarningForecastLineView.EarningForecast(forecastList[1].getYear(), forecastList[1].getEps()!!, false))
            if (forecastList.size > 2 && forecastList[2].getEps() != null) this.epsList.add(F10CNCompositeEarningForecastLineView.EarningForecast(forecastList[2].getYear(), forecastList[2].getEps()!!, false))
        }
        // 净利润
        if (actualData != null && actualData.getNetProfitAtsopc() != null) this.profitList.add(F10CNCompositeEarningForecastLineView.EarningForecast(actualData.getYear(), actualData.getNetProfitAtsopc()!!, true))
        if (forecastList.isNullOrEmpty().not()) {
            if (forecastList[0].getNetProfitAtsopc() != null) this.profitList.add(F10CNCompositeEarningForecastLineView.EarningForecast(forecastList[0].getYear(), forecastList[0].getNetProfitAtsopc()!!, false))
            if (forecastList.size > 1 && forecastList[1].getNetProfitAtsopc() != null) this.profitList.add(F10CNCompositeEarningForecastLineView.EarningForecast(forecastList[1].getYear(), forecastList[1].getNetProfitAtsopc()!!, false))
            if (forecastList.size > 2 && forecastList[2].getNetProfitAtsopc() != null) this.profitList.add(F10CNCompositeEarningForecastLineView.EarningForecast(forecastList[2].getYear(), forecastList[2].getNetProfitAtsopc()!!, false))
        }
        // 营业收入
        if (actualData != null && actualData.getTotalRevenue() != null) this.revenueList.add(F10CNCompositeEarningForecastLineView.EarningForecast(actualData.getYear(), actualData.getTotalRevenue()!!, true))
        if (forecastList.isNullOrEmpty().not()) {
            if (forecastList[0].getTotalRevenue() != null) this.revenueList.add(F10CNCompositeEarningForecastLineView.EarningForecast(forecastList[0].getYear(), forecastList[0].getTotalRevenue()!!, false))
            if (forecastList.size > 1 && forecastList[1].getTotalRevenue() != null) this.revenueList.add(F10CNCompositeEarningForecastLineView.EarningForecast(forecastList[1].getYear(), forecastList[1].getTotalRevenue()!!, false))
            if (forecastList.size > 2 && forecastList[2].getTotalRevenue() != null) this.revenueList.add(F10CNCompositeEarningForecastLineView.EarningForecast(forecastList[2].getYear(), forecastList[2].getTotalRevenue()!!, false))
        }
    }

    /**
     * Swaps the empty view with the chart, the overlay and the touch layer; hiding the event layer
     * also stops press events while there is nothing to inspect.
     */
    private fun applyEmptyState(visible: Boolean) {
        this.mEmptyView.visibility = if (visible) VISIBLE else GONE
        this.mEarningForecastPressView.visibility = if (visible) GONE else VISIBLE
        this.mEarningForecastLineView.visibility = if (visible) GONE else VISIBLE
        this.mEventView.visibility = if (visible) GONE else VISIBLE
    }
}
