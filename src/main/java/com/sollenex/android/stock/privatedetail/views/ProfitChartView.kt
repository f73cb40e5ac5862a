/*
 * Shows a fund's cumulative return next to a reference series as a two-line chart, with a header
 * of the latest rates and a detail row that follows a press on the chart. Callers pass the series
 * to bindData, which sets visibility, headline rates and listeners, and hands buildChartData's
 * output to the chart. The range buttons go through onClick, which keeps one button selected and
 * bold, reports a tracking event and passes a range code to the outside ProfitChartCallback. The
 * caller is expected to fetch data for that range and call bindData again; selectAllRange starts
 * the same path from code.
 */
package com.sollenex.android.stock.privatedetail.views

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.ComponentLoader
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stock.privatedetail.model.PrivateLineSeries
import com.sollenex.android.stockmodule.view.LineChartView
import com.sollenex.gear.util.TextFormatter
import com.sollenex.util.PrivilegeConfig
import java.util.Collections

class ProfitChartView : FrameLayout, View.OnClickListener {

    /**
     * All three constructors run the same setup. The layout must be inflated before any bound view
     * is used, because the buttons and chart touched next come from it. The first line color comes
     * from a resource and the second is a fixed hex value, so the first series and the reference
     * draw in different colors.
     */
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.view_private_fund_profit_chart, this)
        btn6m.setOnClickListener(this)
        btnTyear.setOnClickListener(this)
        btn1y.setOnClickListener(this)
        btn3y.setOnClickListener(this)
        btnAll.setOnClickListener(this)
        pressLineChart.setMinLineZero(false)
        val colors = intArrayOf(ResourceUtil.getColor(R.color.gld), Color.parseColor("#007CED"))
        pressLineChart.setLineColors(colors)
        pressLineChart.setNeedDrawFillColor(true)
    }

    /**
     * Same setup as the one-argument constructor, used when the view is created from XML.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.view_private_fund_profit_chart, this)
        btn6m.setOnClickListener(this)
        btnTyear.setOnClickListener(this)
        btn1y.setOnClickListener(this)
        btn3y.setOnClickListener(this)
        btnAll.setOnClickListener(this)
        pressLineChart.setMinLineZero(false)
        val colors = intArrayOf(ResourceUtil.getColor(R.color.gld), Color.parseColor("#007CED"))
        pressLineChart.setLineColors(colors)
        pressLineChart.setNeedDrawFillColor(true)
    }

    /**
     * Same setup again, for callers that also pass a default style attribute.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.view_private_fund_profit_chart, this)
        btn6m.setOnClickListener(this)
        btnTyear.setOnClickListener(this)
        btn1y.setOnClickListener(this)
        btn3y.setOnClickListener(this)
        btnAll.setOnClickListener(this)
        pressLineChart.setMinLineZero(false)
        val colors = intArrayOf(ResourceUtil.getColor(R.color.gld), Color.parseColor("#007CED"))
        pressLineChart.setLineColors(colors)
        pressLineChart.setNeedDrawFillColor(true)
    }

    private val flChartTop: FrameLayout by bindView(R.id.fl_chart_top)
    private val llToHistory: LinearLayout by bindView(R.id.ll_to_history)
    private val tvToHistory: TextView by bindView(R.id.tv_to_history)
    private val tvEmpty: TextView by bindView(R.id.tv_empty)
    private val ivArrow: ImageView by bindView(R.id.iv_arrow)
    private val tvThisProfitRate: TextView by bindView(R.id.tv_this_profit_rate)
    private val tvReferredIndexName: TextView by bindView(R.id.tv_referred_index_name)
    private val tvReferredProfitRate: TextView by bindView(R.id.tv_referred_profit_rate)
    private val tvPointDate: TextView by bindView(R.id.tv_point_date)
    private val tvPointReferredIndexName: TextView by bindView(R.id.tv_point_referred_index_name)
    private val tvPointReferredProfitRate: TextView by bindView(R.id.tv_point_referred_profit_rate)
    private val tvPointThisProfitRate: TextView by bindView(R.id.tv_point_this_profit_rate)
    private val pressLineChart: PressLineChartView by bindView(R.id.press_line_chart)
    private val llPoint: LinearLayout by bindView(R.id.ll_point)
    private val btn6m: Button by bindView(R.id.btn_6m)
    private val btnTyear: Button by bindView(R.id.btn_tyear)
    private val btn1y: Button by bindView(R.id.btn_1y)
    private val btn3y: Button by bindView(R.id.btn_3y)
    private val btnAll: Button by bindView(R.id.btn_all)
    private val ivBigChart: ImageView by bindView(R.id.iv_big_chart)

    /**
     * Receives range changes and big-chart clicks. While it is null, onClick does nothing at all,
     * not even the button highlighting.
     */
    var callBack: ProfitChartCallback? = null

    /**
     * Set by each bindData call and sent with every tracking event. It stays null until the first
     * bind.
     */
    private var symbol: String? = null

    /**
     * Expects the fund's series at index 0 and the reference series at index 1. Any non-empty list
     * needs at least two series, and each needs at least one point, or the indexing below throws.
     * An empty list shows only the empty text and returns before any listener or chart data is
     * set.
     */
    fun bindData(symbol: String, response: ArrayList<PrivateLineSeries>) {
        this.symbol = symbol
        if (response.isEmpty()) {
            flChartTop.visibility = View.GONE
            tvEmpty.visibility = View.VISIBLE
            pressLineChart.visibility = View.GONE
            tvToHistory.visibility = View.GONE
            ivArrow.visibility = View.GONE
            ivBigChart.visibility = View.GONE
            return
        }
        flChartTop.visibility = View.VISIBLE
        tvEmpty.visibility = View.GONE
        pressLineChart.visibility = View.VISIBLE
        tvToHistory.visibility = View.VISIBLE
        ivArrow.visibility = View.VISIBLE
        ivBigChart.visibility = View.VISIBLE
        // Replaced on every non-empty bind. Tapping it routes to a page URL carrying the symbol
        // and reports a tracking event.
        llToHistory.setOnClickListener {
            UrlRouter.route("https://app.example/f/net-performance?symbol=$symbol", context)
            EventFacade.report(
                TrackEvent(5500, 6).apply { addProperty("symbol", symbol) }
            )
        }
        // The headline rates use the last point of each series, scaled from a fraction to percent
        // units. For example, percent 0.0523 gives 5.23.
        val profitRateThis = response[0].list[response[0].list.size - 1].percent * 100
        val profitRateReference = response[1].list[response[1].list.size - 1].percent * 100
        ComponentLoader.getAppBridge()?.setPriceText(tvThisProfitRate, profitRateThis)
        // The text color is resolved by PrivilegeConfig from the same scaled rate that is shown.
        tvThisProfitRate.setTextColor(PrivilegeConfig.getInstance().resolveCode(profitRateThis))
        ComponentLoader.getAppBridge()?.setPriceText(tvReferredProfitRate, profitRateReference)
        tvReferredProfitRate.setTextColor(PrivilegeConfig.getInstance().resolveCode(profitRateReference))
        // Only the reference series' name is shown; the fund's line has no name label here.
        tvReferredIndexName.text = response[1].name
        // Drives the detail row while the chart is pressed: start shows llPoint, end hides it, and
        // each index change refills date, rates and name. The same index is read from both series,
        // so the reference series needs at least as many points as the fund series for every index
        // the chart reports.
        val listener = object : PressLineChartView.PressInfoListener {
            override fun onPressIndexChanged(index: Int, isLine1: Boolean) {
                val lineThis = response[0].list[index]
                val lineReference = response[1].list[index]
                tvPointDate.text = response[0].list[index].date
                ComponentLoader.getAppBridge()?.setPriceText(tvPointReferredProfitRate, response[1].list[index].percent * 100)
                tvPointReferredProfitRate.setTextColor(PrivilegeConfig.getInstance().resolveCode(response[1].list[index].percent))
                ComponentLoader.getAppBridge()?.setPriceText(tvPointThisProfitRate, response[0].list[index].percent * 100)
                tvPointThisProfitRate.setTextColor(PrivilegeConfig.getInstance().resolveCode(response[0].list[index].percent))
                tvPointReferredIndexName.text = response[1].name
            }

            override fun onPressStarted() {
                llPoint.visibility = View.VISIBLE
            }

            override fun onPressEnded() {
                llPoint.visibility = View.GONE
            }

        }
        // The listener is attached before the data, so it is in place when the new data is drawn.
        pressLineChart.setShowPressInfoListener(listener)
        pressLineChart.setLineChartData(buildChartData(response), true)
        // Forwards to the callback only if one is set at tap time.
        ivBigChart.setOnClickListener { callBack?.onBigChartClick() }
    }

    /**
     * Builds one row of values per series, in percent units, plus two x labels and six y labels
     * spread evenly between the extremes. The extremes come from the values actually stored.
     */
    private fun buildChartData(list: ArrayList<PrivateLineSeries>): LineChartView.LineData {
        val lineData = LineChartView.LineData()
        // Each row is sized by the first series, so points of a longer later series past that size
        // are left out. A shorter one leaves trailing nulls.
        val values = Array(list.size) {
            arrayOfNulls<Double>(list[0].list.size)
        }
        val dbList = ArrayList<Double>()
        // dbList collects only the values that fit into a row, so points past the first series'
        // length do not stretch the y range.
        list.forEachIndexed { index1, stockPevLineSeries ->
            stockPevLineSeries.list.forEachIndexed { index2, data ->
                if (index2 < values[index1].size) {
                    values[index1][index2] = data.percent * 100
                    dbList.add(data.percent * 100)
                }
            }
        }
        lineData.values = values
        // Only the first and last dates of the first series are used as x labels.
        lineData.xLabels = arrayOf(list[0].list[0].date, list[0].list[list[0].list.size - 1].date)
        // Throws if no value was stored. That cannot happen once the first series has a point,
        // because the x-label lookup above needs that point too.
        val maxValue = Collections.max(dbList)
        val minValue = Collections.min(dbList)
        // Five equal steps give six labels from max down to min. For example, max 12.0 and min 2.0
        // give a step of 2.0 and labels 12, 10, 8, 6, 4, 2 in that order.
        val interval = (maxValue - minValue) / 5
        lineData.yLabels = arrayOf(
            TextFormatter.formatPercentOrDash(maxValue, 2),
            TextFormatter.formatPercentOrDash(maxValue - interval, 2),
            TextFormatter.formatPercentOrDash(maxValue - 2 * interval, 2),
            TextFormatter.formatPercentOrDash(maxValue - 3 * interval, 2),
            TextFormatter.formatPercentOrDash(maxValue - 4 * interval, 2),
            TextFormatter.formatPercentOrDash(minValue, 2))
        return lineData
    }

    /**
     * Each branch selects and bolds exactly one range button and clears the other four. It also
     * reports a tracking event with a tab code: 6m is "1", tyear "2", 1y "3", 3y "4" and all "5".
     */
    override fun onClick(v: View?) {
        if (callBack != null) {
            // If the clicked view matches no branch, no button state changes and no event is sent,
            // but the callback still receives "6m".
            var range = "6m"
            when (v?.id) {
                R.id.btn_all -> {
                    range = "all"
                    btnAll.isSelected = true
                    btn6m.isSelected = false
                    btnTyear.isSelected = false
                    btn1y.isSelected = false
                    btn3y.isSelected = false
                    btnTyear.setTypeface(null, Typeface.NORMAL)
                    btn6m.setTypeface(null, Typeface.NORMAL)
                    btnAll.setTypeface(null, Typeface.BOLD)
                    btn1y.setTypeface(null, Typeface.NORMAL)
                    btn3y.setTypeface(null, Typeface.NORMAL)
                    EventFacade.report(
                        TrackEvent(5500, 7).apply {
                            addProperty("symbol", symbol)
                            addProperty("tab", "5")
                        }
                    )
                }
                R.id.btn_6m -> {
                    range = "6m"
                    btnAll.isSelected = false
                    btn6m.isSelected = true
                    btnTyear.isSelected = false
                    btn1y.isSelected = false
                    btn3y.isSelected = false
                    btnTyear.setTypeface(null, Typeface.NORMAL)
                    btn6m.setTypeface(null, Typeface.BOLD)
                    btnAll.setTypeface(null, Typeface.NORMAL)
                    btn1y.setTypeface(null, Typeface.NORMAL)
                    btn3y.setTypeface(null, Typeface.NORMAL)
                    EventFacade.report(
                        TrackEvent(5500, 7).apply {
                            addProperty("symbol", symbol)
                            addProperty("tab", "1")
                        }
                    )
                }
                // This branch sets the same states as the others, only in a different order.
                R.id.btn_tyear -> {
                    range = "tyear"
                    btnAll.isSelected = false
                    btn6m.isSelected = false
                    btnTyear.isSelected = true
                    btnTyear.setTypeface(null, Typeface.BOLD)
                    btn6m.setTypeface(null, Typeface.NORMAL)
                    btnAll.setTypeface(null, Typeface.NORMAL)
                    btn1y.setTypeface(null, Typeface.NORMAL)
                    btn3y.setTypeface(null, Typeface.NORMAL)
                    btn1y.isSelected = false
                    btn3y.isSelected = false
                    EventFacade.report(
                        TrackEvent(5500, 7).apply {
                            addProperty("symbol", symbol)
                            addProperty("tab", "2")
                        }
                    )
                }
                R.id.btn_1y -> {
                    range = "1y"
                    btnAll.isSelected = false
                    btn6m.isSelected = false
                    btnTyear.isSelected = false
                    btn1y.isSelected = true
                    btn3y.isSelected = false
                    btnTyear.setTypeface(null, Typeface.NORMAL)
                    btn6m.setTypeface(null, Typeface.NORMAL)
                    btnAll.setTypeface(null, Typeface.NORMAL)
                    btn1y.setTypeface(null, Typeface.BOLD)
                    btn3y.setTypeface(null, Typeface.NORMAL)
                    EventFacade.report(
                        TrackEvent(5500, 7).apply {
                            addProperty("symbol", symbol)
                            addProperty("tab", "3")
                        }
                    )
                }
                R.id.btn_3y -> {
                    range = "3y"
                    btnAll.isSelected = false
                    btn6m.isSelected = false
                    btnTyear.isSelected = false
                    btn1y.isSelected = false
                    btn3y.isSelected = true
                    btnTyear.setTypeface(null, Typeface.NORMAL)
                    btn6m.setTypeface(null, Typeface.NORMAL)
                    btnAll.setTypeface(null, Typeface.NORMAL)
                    btn1y.setTypeface(null, Typeface.NORMAL)
                    btn3y.setTypeface(null, Typeface.BOLD)
                    EventFacade.report(
                        TrackEvent(5500, 7).apply {
                            addProperty("symbol", symbol)
                            addProperty("tab", "4")
                        }
                    )
                }
            }
            // callBack was checked non-null on entry, and nothing in the branches assigns it. The
            // range code is sent after the button states change.
            callBack!!.onRangeChanged(range)
        }
    }

    /**
     * Implemented by the owner of this view. onRangeChanged receives one of "6m", "tyear", "1y",
     * "3y" or "all", and onBigChartClick fires when the big-chart icon is tapped.
     */
    interface ProfitChartCallback {
        fun onRangeChanged(range: String)

        fun onBigChartClick()
    }

    /**
     * Goes through onClick, so it has an effect only when callBack is set. It then highlights the
     * all button, reports the tab "5" event and requests the "all" range.
     */
    fun selectAllRange() {
        btnAll.performClick()
    }
}
