/*
 * Builds a quote-center card that shows how many stocks rose and fell, a bar chart of how those
 * moves are spread, and a heat percentage, in either an expanded or a collapsed layout. The init
 * block calls initInflater and then setup. The createView override caches the child views, wires
 * taps to the statistics screen and draws a zero-count placeholder. setup requests a
 * RiseFallDistribution; a non-null response updates the heat indicator and then either binds its
 * items or redraws the placeholder. Which layout is visible depends on an account preference, and
 * the title view is bound to that same key. All rise and fall colors come from PrivilegeConfig.
 */
package com.sollenex.android.stockmodule.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.theme2.FontManager
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.view.StateLineView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.base.util.DensityUtil
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.chartsetting.StockPreferences
import com.sollenex.android.stockmodule.model.RiseFallDistribution
import com.sollenex.android.stockmodule.quotecenter.activity.LimitUpAndDownStatisticsActivity
import com.sollenex.android.stockmodule.quotecenter.extension.setThrottledClickListener
import com.sollenex.android.stockmodule.quotecenter.topliststore.EmptyStateManager
import com.sollenex.chart.data.BarData
import com.sollenex.chart.data.BarEntry
import com.sollenex.chart.data.BarSeries
import com.sollenex.chart.formatter.ValueFormatter
import com.sollenex.chart.view.SimpleBarChart
import com.sollenex.util.PrivilegeConfig
import java.util.Collections

/**
 * 涨跌数量View
 */
class RiseFallCountView(context: Context) : QuoteCenterModuleBaseView(context, false) {

    /**
     * Bar chart of the distribution, drawn by drawChart both for real items and for the eleven
     * placeholder items.
     */
    private var mChartView: SimpleBarChart? = null
    private var mIvDownIcon: ImageView? = null
    private var mIvUpIcon: ImageView? = null

    /**
     * Counts shown in the expanded layout: type 11 items fill the rise count and type 12 items
     * fill the fall count, and resetChart sets both to "--".
     */
    private var mTvDownNumber: TextView? = null
    private var mTvUpNumber: TextView? = null
    private var mStateLine: StateLineView? = null
    private var mTitleView: ExpandCollapseTitleView? = null

    /**
     * Only one of these two roots is visible at a time; updateExpandState picks which one from the
     * saved expand preference.
     */
    private var mExpandRoot: View? = null
    private var mCollapseRoot: View? = null
    private var mCollapseDownNumber: TextView? = null
    private var mCollapseUpNumber: TextView? = null
    private var mCollapseStateLine: StateLineView? = null
    /**
     * Heat indicator views added into the title view by initHotView; they stay null if mTitleView
     * was missing when createView ran.
     */
    private var mHotProgress: ImageView? = null
    private var mHotValue: TextView? = null

    /**
     * Supplies the rise color (getGreaterCode) and fall color (getLessCode) used for text, chart
     * series and state-line segments.
     */
    private val stockColor: PrivilegeConfig = PrivilegeConfig.instance()

    /**
     * Resolves through rootView, so it can only be used after createView has assigned rootView.
     */
    private val viewContext: Context
        get() = rootView.context

    /**
     * initInflater runs before setup, so the views are cached before the request starts, and the
     * response handlers dereference mHotValue and mTitleView.
     */
    init {
        initInflater(context)
        setup()
    }

    /**
     * Ends with showPlaceholder, so the card shows zero bars, equal state-line segments and "--"
     * texts until data arrives. That call also binds the title view.
     */
    override fun createView(layoutInflater: LayoutInflater, context: Context) {
        rootView = layoutInflater.inflate(R.layout.quotes_center_state_line_container, null)
        mTitleView = this.rootView.findViewById(R.id.rise_fall_title)
        mExpandRoot = this.rootView.findViewById(R.id.expand_root)
        mCollapseRoot = this.rootView.findViewById(R.id.collapse_root)
        mCollapseDownNumber = this.rootView.findViewById(R.id.collapse_tv_down_number)
        mCollapseUpNumber = this.rootView.findViewById(R.id.collapse_tv_up_number)
        mCollapseStateLine = this.rootView.findViewById(R.id.collapse_state_line)
        mChartView = this.rootView.findViewById(R.id.chartView)
        mIvDownIcon = this.rootView.findViewById(R.id.iv_down_icon)
        mIvUpIcon = this.rootView.findViewById(R.id.iv_up_icon)
        mTvDownNumber = this.rootView.findViewById(R.id.tv_down_number)
        mTvUpNumber = this.rootView.findViewById(R.id.tv_up_number)
        mStateLine = this.rootView.findViewById(R.id.state_line)
        // Both roots open the statistics screen, so a tap works in whichever layout is showing.
        mExpandRoot?.setThrottledClickListener { openStatistics() }
        mCollapseRoot?.setThrottledClickListener { openStatistics() }
        initHotView(layoutInflater)
        showPlaceholder()
    }

    /**
     * Inflates the heat widget into the title view's root and places it vertically centered, left
     * of iv_arrow. These rules are added only when the root hands out RelativeLayout params;
     * otherwise the default placement is kept.
     */
    private fun initHotView(layoutInflater: LayoutInflater) {
        if (mTitleView == null) return
        // attachToRoot is false so the parent builds matching LayoutParams, and the view is then
        // added explicitly on the next line.
        val root = layoutInflater.inflate(R.layout.quote_center_hot_value, mTitleView!!.root as ViewGroup, false)
        mTitleView!!.root.addView(root)

        val layoutParams = root.layoutParams
        if (layoutParams is RelativeLayout.LayoutParams) {
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.iv_arrow)
        }

        mHotProgress = root.findViewById(R.id.hot_progress)
        mHotValue = root.findViewById(R.id.hot_value)
    }

    /**
     * Makes one request. Errors are ignored and a null response changes nothing, so in those cases
     * the placeholder stays and EmptyStateManager.cancel("CN") is not called.
     */
    override fun setup() {
        StockClientManager.instance().getBasicApi().getRiseFallDistribution(object : ResponseListener<RiseFallDistribution> {
            override fun onResponse(response: RiseFallDistribution?) {
                if (response != null) {
                    onSnowHeatReceive(response)
                    // A null or empty items list redraws the placeholder, but the heat value has
                    // already been updated from the same response.
                    if (response.items != null && !response.items.isEmpty()) {
                        bindItems(response)
                    } else {
                        showPlaceholder()
                    }
                    EmptyStateManager.getInstance().cancel("CN")
                }
            }

            override fun onErrorResponse(exception: SNBFClientException) {}
        })
    }

    /**
     * A null heat shows "--" in the theme's level-1 text color and hides the bar. Otherwise heat
     * picks a color band: above 55 is high, below 45 is low, and 45 through 55 inclusive is
     * middle. Example: heat 62.4 shows "62%" in the high color, and the bar becomes 62.4 × 16dp /
     * 100, about 10dp, truncated to whole pixels.
     */
    private fun onSnowHeatReceive(response: RiseFallDistribution) {
        val heat = response.heat
        if (heat == null) {
            mHotValue!!.text = "--"
            mHotValue!!.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, viewContext))
            if (mHotProgress != null && mHotProgress!!.visibility != View.GONE) {
                mHotProgress!!.visibility = View.GONE
            }
        } else {
            mHotValue?.text = Math.round(heat).toString() + "%"
            if (heat > 55) {
                mHotValue?.setTextColor(viewContext.resources.getColor(R.color.quote_center_hot_value_high))
                mHotProgress?.setImageResource(R.drawable.quote_center_hot_value_gradient_bg_high)
            } else if (heat < 45) {
                mHotValue?.setTextColor(viewContext.resources.getColor(R.color.quote_center_hot_value_low))
                mHotProgress?.setImageResource(R.drawable.quote_center_hot_value_gradient_bg_low)
            } else {
                mHotValue?.setTextColor(viewContext.resources.getColor(R.color.quote_center_hot_value_middle))
                mHotProgress?.setImageResource(R.drawable.quote_center_hot_value_gradient_bg_middle)
            }
            // The bar height scales heat as a percentage of 16dp, so heat 100 gives the full 16dp
            // and heat 0 gives zero height.
            val height = (heat * DisplayUtils.dipToPxFloat(16f) / 100).toInt()
            val layoutParams = mHotProgress?.layoutParams
            if (layoutParams != null) {
                layoutParams.height = height
                mHotProgress?.layoutParams = layoutParams
            }
            // Visibility is set only when it differs from the target, so a bar that is already
            // visible is left alone.
            if (mHotProgress != null && mHotProgress!!.visibility != View.VISIBLE) {
                mHotProgress!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Walks the items once and sorts each by type. Type 11 is rise, 12 is fall, 13 is harden and
     * 14 is dropstop. Type 5 goes to both the state line and the chart, types 15–18 are dropped,
     * and any other type becomes a chart bar. colorCountList positions pair with buildColorList
     * (fall, flat, rise). Example: arriving in the order 12=1800, 11=3000, 5=100, the list becomes
     * [1800], then [1800,3000], then 100 is inserted at index 1, giving [1800,100,3000].
     */
    private fun bindItems(response: RiseFallDistribution) {
        val colorCountList = ArrayList<Int>()
        val distributionItems = ArrayList<RiseFallDistribution.ItemsBean>()
        var harden = "--"
        var up = "--"
        var dropstop = "--"
        var down = "--"
        for (item in response.items!!) {
            // Summary strings start as "--" and keep that value when no item of the matching type
            // arrives.
            val count = item.count.toString() + ""
            when(item.type) {
                11 -> {
                    mTvUpNumber?.text = count
                    colorCountList.add(item.count)
                    up = count
                }
                12 -> {
                    mTvDownNumber?.text = count
                    colorCountList.add(0, item.count)
                    down = count
                }
                14 -> {
                    distributionItems.add(item)
                    dropstop = count
                }
                13 -> {
                    distributionItems.add(item)
                    harden = count
                }
                5 -> {
                    colorCountList.add(minOf(1, colorCountList.size), item.count)
                    distributionItems.add(item)
                }
                // These types are left out of both the chart and the state line.
                15, 16, 17, 18 -> {}
                else -> {
                    distributionItems.add(item)
                }
            }
        }
        // drawChart sorts distributionItems in place by the items' natural ordering before
        // building bars.
        drawChart(mChartView, distributionItems)
        if (mStateLine != null) {
            mStateLine!!.builder
                    .setData(colorCountList, buildColorList())
                    .apply()
            mStateLine!!.invalidate()
        }
        // Colors are refreshed first, then the collapsed summary, then root visibility, so the
        // layout shown carries up-to-date text.
        updateColors()
        updateSummaryText(harden, up, dropstop, down, colorCountList)
        updateExpandState()
    }

    /**
     * Draws eleven zero bars, resets both state lines to three equal segments and sets every count
     * to "--". It then rebinds the title with its click and expand listeners and the preference
     * key that isExpanded reads.
     */
    fun showPlaceholder() {
        drawChart(mChartView, buildEmptyItems())
        if (mStateLine != null) drawStateLine(mStateLine!!)
        resetChart()
        resetCollapsedText()
        mTitleView!!.bind("市场总览", object : ExpandCollapseTitleView.OnExpandListener {
            override fun onTitleClick(view: View?) {
                openStatistics()
            }

            // updateExpandState reads the preference and does not use isExpand, so it relies on
            // the title view having saved the new state under the same key before this callback.
            override fun onExpandChanged(isExpand: Boolean) {
                updateExpandState()
                val event = TrackEvent(2800, 213)
                event.addProperty("type", "沪深涨跌统计")
                event.addProperty("state", if (isExpand) "open" else "close")
                EventFacade.report(event)
            }
        }, "quote_center_rise_fall_expand")
    }

    private fun openStatistics() {
        LimitUpAndDownStatisticsActivity.start(viewContext)
        EventFacade.report(TrackEvent(2800, 45))
    }

    /**
     * Uses the same key passed to mTitleView.bind; it defaults to false, so the card starts
     * collapsed.
     */
    private fun isExpanded(): Boolean {
        return StockPreferences.getAccountStockStorage().getBoolean("quote_center_rise_fall_expand", false)
    }

    /**
     * Shows the expanded root only when the preference is true and both roots exist; every other
     * case takes the collapsed branch.
     */
    private fun updateExpandState() {
        if (isExpanded() && mExpandRoot != null && mCollapseRoot != null) {
            mExpandRoot!!.visibility = View.VISIBLE
            mCollapseRoot!!.visibility = View.GONE
        } else {
            mExpandRoot!!.visibility = View.GONE
            mCollapseRoot!!.visibility = View.VISIBLE
        }
    }

    /**
     * Draws three equal placeholder segments on the collapsed state line and sets both summary
     * texts to "--".
     */
    private fun resetCollapsedText() {
        if (mCollapseStateLine != null) drawStateLine(mCollapseStateLine!!)
        mCollapseUpNumber?.text = "--"
        mCollapseDownNumber?.text = "--"
    }

    /**
     * Updates the collapsed state line before the early return, so the line refreshes even when
     * the text views are missing. The rise format receives (up, harden) and the fall format
     * receives (down, dropstop). For example, with up "2100" and harden "45", both values are
     * passed to quote_center_rise in that order.
     */
    private fun updateSummaryText(harden: String, up: String, dropstop: String, down: String, colorCountList: ArrayList<Int>) {
        if (mCollapseStateLine != null) {
            mCollapseStateLine!!.builder
                    .setData(colorCountList, buildColorList())
                    .apply()
            mCollapseStateLine!!.invalidate()
        }
        if (mCollapseUpNumber == null || mCollapseDownNumber == null) return
        val riseFormat = viewContext.resources.getString(R.string.quote_center_rise)
        val fallFormat = viewContext.resources.getString(R.string.quote_center_fall)
        mCollapseUpNumber!!.text = String.format(riseFormat, up, harden)
        mCollapseDownNumber!!.text = String.format(fallFormat, down, dropstop)
        mCollapseUpNumber!!.setTextColor(stockColor.getGreaterCode())
        mCollapseDownNumber!!.setTextColor(stockColor.getLessCode())
    }

    /**
     * Truncates toward zero, so 12.9 shows "12". Counts enter the chart as whole numbers converted
     * to Float, so they print unchanged.
     */
    private object IntegerValueFormatter : SimpleBarChart.ValueTextFormatter {
        override fun format(value: Float): String {
            return value.toInt().toString()
        }
    }

    /**
     * Returns without redrawing when the chart is absent or the list is null or empty, so the
     * previous drawing stays. Trend is set by type: 5 is flat (0); 14 or 1–4 is fall (-1); 13 or
     * 6–9 is rise (1). Any other type gets no setTrend call.
     */
    private fun drawChart(chart: SimpleBarChart?, list: List<RiseFallDistribution.ItemsBean>?) {
        if (chart == null || list == null || list.isEmpty()) {
            return
        }


        // Mutates the list the caller passes in; both callers build a fresh list for each call.
        Collections.sort<RiseFallDistribution.ItemsBean>(list)

        val entries = ArrayList<BarEntry>()
        val length = list.size
        for (i in 0 until length) {
            val item = list.get(i)
            val entry = BarEntry(item.name, item.count.toFloat())
            when {
                item.type == 5 -> entry.setTrend(0)
                item.type == 14 || item.type > 0 && item.type < 5 -> entry.setTrend(-1)
                item.type == 13 || item.type > 5 && item.type <= 9 -> entry.setTrend(1)
            }
            entries.add(entry)
        }

        val series = BarSeries("", entries)
        series.setRiseColor(stockColor.getGreaterCode())
        series.setFallColor(stockColor.getLessCode())
        series.setFlatColor(ContextCompat.getColor(viewContext, R.color.color666666))

        val seriesList = ArrayList<BarSeries>()
        seriesList.add(series)

        val width = DisplayUtils.getScreenWidthCompat(viewContext)
        val padding = viewContext.resources.getDimension(R.dimen.quote_center_padding)
        val barWidth = DensityUtil.dpToPx(viewContext, 16f)
        // Divides the leftover screen width into ten gaps between eleven 16dp bars, padding both
        // sides. Example: width 1080, padding 48 and bar 48 give (1080 − 96 − 528) / 10 = 45.6 px.
        // This eleven-bar spacing is used whatever number of entries is passed.
        val space = (width - padding * 2 - barWidth * 11) / 10
        // Eight radius values: the first four are 4dp and the last four are 0.
        val rad = floatArrayOf(
            DisplayUtils.dipToPx(
                viewContext,
                4f
            ),
            DisplayUtils.dipToPx(
                viewContext,
                4f
            ),
            DisplayUtils.dipToPx(
                viewContext,
                4f
            ),
            DisplayUtils.dipToPx(
                viewContext,
                4f
            ),
            0.toFloat(),
            0.toFloat(),
            0.toFloat(),
            0.toFloat())

        chart.rectRad = rad
        chart.data = BarData(seriesList)
        chart.initChart()
        chart.legend.disable()
        chart.drawPaint.typeface = FontManager.getMediumTypeface(viewContext)

        // One grid slot per bar with no start or end space, which matches the padding-to-padding
        // spacing computed above.
        chart.xGrid.setCount(series.entries.size)
        chart.xGrid.setStartSpace(0f)
        chart.xGrid.setEndSpace(0f)
        chart.xLabel.setTopMargin(15)
        chart.xLabel.setBottomMargin(5)

        val paint = chart.xLabel.paint
        paint.textSize = DisplayUtils.dipToPx(chart.context, 10f)
        chart.labelTextColor = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, viewContext.theme)

        chart.setBarSpace(space)
        chart.setGroupSpace(0f)
        chart.setPadding(padding.toInt())
        // The label limit of 4 fits names such as ">7" and "5-7".
        chart.setMaxXLabelTextLength(4)
        chart.setMinHeight(
            DisplayUtils.dipToPx(
                viewContext,
                2f
            )
        )
        chart.isReverseDrawing = true
        chart.refreshLayout()

        chart.setDrawValueText(true)
        chart.barWidth = barWidth
        chart.setZeroLineColor(ResourceUtil.getThemeColor(R.attr.attr_line, viewContext.theme))
        // Y-axis labels render empty, and each bar shows its own value through
        // IntegerValueFormatter instead.
        chart.yLabel.setFormatter(ValueFormatter { "" })
        chart.setSimpleBarChartValueTextFormatter(IntegerValueFormatter)

        chart.postInvalidate()
    }

    /**
     * Produces eleven zero-count items. Index 0 is type 14 (dropstop label) and index 10 is type
     * 13 (harden label). Indexes 1–9 keep their index as the type, with range labels mirrored
     * around "0" at type 5. Through drawChart, types 1–4 read as fall, 5 as flat and 6–9 as rise.
     */
    private fun buildEmptyItems(): List<RiseFallDistribution.ItemsBean> {
        val items = ArrayList<RiseFallDistribution.ItemsBean>()
        for (i in 0..10) {
            val item = RiseFallDistribution.ItemsBean()
            if (i == 0) {
                item.type = 14
                item.name = viewContext.resources.getString(R.string.distribution_dropstop)
            } else if (i == 10) {
                item.type = 13
                item.name = viewContext.resources.getString(R.string.distribution_harden)
            } else {
                item.type = i
                when (i) {
                    1, 9 -> item.name = ">7"
                    2, 8 -> item.name = "5-7"
                    3, 7 -> item.name = "3-5"
                    4, 6 -> item.name = "0-3"
                    5 -> item.name = "0"
                }
            }
            item.count = 0
            items.add(item)
        }
        return items
    }

    /**
     * Data [1,1,1] splits the line into three equal segments in fall, flat and rise colors. Each
     * dp size is converted to pixels and then truncated to Int for the builder.
     */
    private fun drawStateLine(stateLine: StateLineView) {
        val colors = ArrayList<Int>()
        colors.add(1)
        colors.add(1)
        colors.add(1)

        val edgeW = DensityUtil.dpToPx(viewContext, 6f)
        val arc = DensityUtil.dpToPx(viewContext, 3f)
        val edgeMinW = DensityUtil.dpToPx(viewContext, 4f)
        val space = DensityUtil.dpToPx(viewContext, 5f)
        val lineWidth = DensityUtil.dpToPx(viewContext, 3f)
        val lineHeight = DensityUtil.dpToPx(viewContext, 2f)
        StateLineView.StateLineBuilder
                .forView(stateLine)
                .setHeight(edgeW.toInt())
                .setArcWidth(arc.toInt())
                .setEdgeMinWidth(edgeMinW.toInt())
                .setInnerMinWidth(space.toInt())
                .setGap(lineWidth.toInt())
                .setData(colors, buildColorList())
                .setColor(lineHeight.toInt())
                .apply()
    }

    /**
     * Reapplies the current rise, fall and flat colors to texts, icons, the state line and
     * existing chart series without changing their data. The chart is redrawn only when it already
     * holds a series list.
     */
    private fun resetChart() {
        updateColors()
        mTvDownNumber?.text = "--"
        mTvUpNumber?.text = "--"
        if (mStateLine != null) {
            val builder = mStateLine!!.builder
            if (builder != null) {
                val b = builder.setColors(buildColorList())
                b?.apply()
            }
        }
        if (mChartView?.data != null) {
            val data = mChartView!!.data
            if (data.seriesList != null) {
                for (series in data.seriesList) {
                    series.setRiseColor(stockColor.getGreaterCode())
                    series.setFallColor(stockColor.getLessCode())
                    series.setFlatColor(ContextCompat.getColor(viewContext, R.color.color666666))
                }
                mChartView!!.postInvalidate()
            }
        }
    }

    /**
     * When isVersionChanged() is false, the down icon uses the red drawable and the up icon the
     * green one; when it is true, the drawables swap.
     */
    private fun updateColors() {
        mTvDownNumber?.setTextColor(stockColor.getLessCode())
        mTvUpNumber?.setTextColor(stockColor.getGreaterCode())

        if (!stockColor.isVersionChanged()) {
            mIvDownIcon?.setImageResource(R.drawable.stock_icon_capital_analysis_down_red)
            mIvUpIcon?.setImageResource(R.drawable.stock_icon_capital_analysis_up_grn)
        } else {
            mIvDownIcon?.setImageResource(R.drawable.stock_icon_capital_analysis_down_grn)
            mIvUpIcon?.setImageResource(R.drawable.stock_icon_capital_analysis_up_red)
        }
    }

    /**
     * The order is fall, flat (color666666), rise; StateLineView pairs these by position with the
     * counts in colorCountList and with the placeholder [1,1,1].
     */
    private fun buildColorList(): List<Int> {
        val color = PrivilegeConfig.instance()
        val list = ArrayList<Int>()
        list.add(color.getLessCode())
        list.add(ContextCompat.getColor(viewContext, R.color.color666666))
        list.add(color.getGreaterCode())
        return list
    }
}
