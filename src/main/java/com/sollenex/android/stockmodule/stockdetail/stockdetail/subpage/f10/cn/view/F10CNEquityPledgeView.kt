/*
 * Shows a stock's equity pledge section: a pledge-ratio line chart with a press overlay, the
 * latest ratio and its update date, a table of pledging holders, and the controlling holder and
 * actual controller. setStock stores the quote and host activity, then requestData fetches the
 * pledge JSON. It parses the data object and drives setChartData and showHolderInfo, or falls back
 * to showEmptyState. chartItems is shared state: setChartData fills it in the same order as the
 * chart's line data, so updatePressView can use one chart index for both. isAlive reports whether
 * the host activity is still usable, and it is false until setStock has run.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.app.Activity
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.google.gson.JsonObject
import com.rensara.framework.base.GsonHolder
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.widget.DINTextView
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockchart.listener.PressListener
import com.sollenex.android.stockchart.util.ChartUtils
import com.sollenex.android.stockchart.view.EventView
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.F10ChartItemBean
import com.sollenex.android.stockmodule.model.f10.cn.F10CNEquityPledgeData
import com.sollenex.android.stockmodule.stockdetail.view.TabList4View
import com.sollenex.android.stockmodule.view.StockEmptyView
import com.sollenex.temp.stock.StockQuote
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class F10CNEquityPledgeView : FrameLayout, Liveness {

    /**
     * Each constructor inflates the same layout into this view before wiring the press listeners,
     * because the listeners reach child views that are bound by id.
     */
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.widget_f10_cn_equity_pledge_view, this)

        initListeners()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.widget_f10_cn_equity_pledge_view, this)

        initListeners()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        View.inflate(context, R.layout.widget_f10_cn_equity_pledge_view, this)

        initListeners()
    }

    /**
     * Null until setStock runs; isAlive depends on it.
     */
    private var activity: Activity? = null
    private var stockQuote: StockQuote = StockQuote()

    private val mEventView by bindView<EventView>(R.id.event_view)
    private val mPressView by bindView<F10CNShareHolderPressView>(R.id.composite_earning_forecast_press)
    private val tabListHeader by bindView<TabList4View>(R.id.tab_header)
    private val llContent by bindView<LinearLayout>(R.id.ll_content)
    private val holdRelation by bindView<LinearLayout>(R.id.hold_relation)
    private val equityPledgeRadio by bindView<DINTextView>(R.id.equity_pledge_radio)
    private val equityPledgeUpDate by bindView<DINTextView>(R.id.equity_pledge_update)
    private val holdingHolder by bindView<DINTextView>(R.id.holding_holder)
    private val actualController by bindView<DINTextView>(R.id.actual_controller)
    private val contentContainer by bindView<FrameLayout>(R.id.content_container)
    private val radioDetail by bindView<RelativeLayout>(R.id.radio_detail)
    private val emptyView by bindView<StockEmptyView>(R.id.empty_view)
    private val mChart by bindView<F10CNEquityPledgeChartView>(R.id.equity_pledge_chart_view)

    /**
     * Chart points in the reverse of the stock_pledge order, which is also the order of the line
     * data handed to mChart, so an index from mChart.indexAt picks the matching item here.
     */
    private val chartItems = ArrayList<F10ChartItemBean>()

    /**
     * Nothing shows until this is called with a quote; it sets the four table column titles and
     * then starts the request.
     */
    fun setStock(stockQuote: StockQuote, activity: Activity) {
        this.stockQuote = stockQuote
        this.activity = activity

        tabListHeader.setTexts("股东", "报告日期", "质押股数", "占持股比")

        requestData()
    }

    fun requestData() {
        // Without a symbol no request is made, and the view keeps whatever it showed before.
        if (TextUtils.isEmpty(stockQuote.symbol))
            return

        val basicDataApi = StockClientManager.instance().basicApi
        // This view is passed as the listener's host; isAlive below reports whether its activity
        // is still usable.
        basicDataApi.getCnCorpPledge(stockQuote.symbol, object : HostBoundListener<JsonObject>(this) {
            override fun onResponse(response: JsonObject?) {
                handleData(response)
            }

            // A request failure is handled the same way as missing data.
            override fun onErrorResponse(error: SNBFClientException) {
                error.printStackTrace()
                showEmptyState()
            }


            private fun handleData(response: JsonObject?) {
                if (response == null) {
                    showEmptyState()
                    return
                }
                val data = response.getAsJsonObject("data")
                // An empty JSON object in data counts as no data, the same as a missing data
                // field.
                if(data != null && "{}" != data.toString()) {
                    val bean =
                        GsonHolder.GsonProvider.getGson().fromJson(data, F10CNEquityPledgeData::class.java)
                    // Content is made visible before it is filled, but setChartData can still
                    // switch to the empty state when there are no stock_pledge entries.
                    emptyView.visibility = View.GONE
                    contentContainer.visibility = View.VISIBLE
                    radioDetail.visibility = View.VISIBLE
                    setChartData(bean)
                    showHolderInfo(bean)
                } else {
                    showEmptyState()
                }

            }
        })
    }


    /**
     * Hides every content part, including the table header and rows, so it overrides the
     * visibility that showSharePledges set.
     */
    fun showEmptyState() {
        emptyView.visibility = View.VISIBLE
        contentContainer.visibility = View.GONE
        radioDetail.visibility = View.GONE
        tabListHeader.visibility = View.GONE
        llContent.visibility = View.GONE
    }

    private fun showSharePledges(share_pledge: ArrayList<F10CNEquityPledgeData.SharePledge>) {
        // Old rows are removed first, so a repeated request does not append duplicates.
        llContent.removeAllViews()
        if (share_pledge.size > 0) {
            tabListHeader.visibility = View.VISIBLE
            llContent.visibility = View.VISIBLE

            // One TabList4View row per pledge: holder, announcement date as yyyy-MM-dd, pledged
            // share count through ChartUtils.formatNumber, and held ratio with a percent sign.
            for (i in 0 until share_pledge.size) {
                val tabList4View = TabList4View(context)
                share_pledge[i].announcement_date
                val dateFormat = SimpleDateFormat("yyyy-MM-dd")
                val date = Date(share_pledge[i].announcement_date)
                val reportDate = dateFormat.format(date)
                tabList4View.setTexts(
                    colorText(share_pledge[i].holder_name),
                    colorText(reportDate),
                    colorText(ChartUtils.formatNumber(share_pledge[i].pledge_total_num.toDouble())),
                    colorText("${share_pledge[i].share_held_ratio}%")
                )
                llContent.addView(tabList4View)
            }
        } else {
            tabListHeader.visibility = View.GONE
            llContent.visibility = View.GONE
        }
    }


    /**
     * A missing name shows as "--" instead of leaving the previous text.
     */
    private fun showHolderInfo(bean: F10CNEquityPledgeData) {
        if (!TextUtils.isEmpty(bean.holding_holder)) {
            holdingHolder.text = bean.holding_holder
        } else {
            holdingHolder.text = "--"
        }

        if (!TextUtils.isEmpty(bean.actual_controller)) {
            actualController.text = bean.actual_controller
        } else {
            actualController.text = "--"
        }
    }

    private fun colorText(text: String): CharSequence {
        return spanWithColor(
            text,
            ResourceUtil.getThemeColor(
                R.attr.attr_text_level1_color,
                context.theme
            )
        )
    }

    /**
     * The span covers the full text, and SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at
     * either edge uncoloured.
     */
    private fun spanWithColor(text: String, color: Int): CharSequence {
        val span = SpannableString(text)
        val colorSpan = ForegroundColorSpan(color)
        span.setSpan(colorSpan, 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return span
    }

    /**
     * An empty value leaves the previous ratio or date text in place.
     */
    private fun setRatioAndDate(ratio: String, date: String) {
        if (!TextUtils.isEmpty(ratio))
            equityPledgeRadio.text = ratio
        if (!TextUtils.isEmpty(date))
            equityPledgeUpDate.text = date
    }

    /**
     * Fills the share pledge table first, then builds chart points from stock_pledge; with no
     * stock_pledge entries it shows the empty state, which also hides the table it just filled.
     */
    fun setChartData(bean: F10CNEquityPledgeData) {
        val list = ArrayList<F10CNEquityPledgeChartView.LineData>()
        chartItems.clear()
        showSharePledges(bean.share_pledge)
        if (bean.stock_pledge.size > 0) {
            for (i in 0 until bean.stock_pledge.size) {
                val date = bean.stock_pledge[i].ed
                val dateFormat = SimpleDateFormat("yyyy-MM-dd")
                val reportDate = dateFormat.format(Date(date))
                val ratio = bean.stock_pledge[i].pledge_ratio
                // Each point is inserted at the front, so the lists end reversed: entries A, B, C
                // give chartItems C, B, A, and list gets the same order.
                chartItems.add(
                    0,
                    F10ChartItemBean(
                        ratio.toFloat(),
                        0F,
                        reportDate
                    )
                )
                val r = F10CNEquityPledgeChartView.LineData(bean.stock_pledge[i].ed, ratio)
                list.add(0, r)
            }
            // The last chartItems index holds the first stock_pledge entry, so with A, B, C the
            // label shows A's ratio plus "%" and "更新时间：" plus A's date.
            if (chartItems.size > 0)
                setRatioAndDate(
                    chartItems[bean.stock_pledge.size - 1].kindle.toString() + "%",
                    "更新时间：" + chartItems[bean.stock_pledge.size - 1].info
                )
            mChart.setLineData(list)
        } else {
            showEmptyState()
        }
    }

    /**
     * Press start and press move redraw the overlay at the touch point, press end and a plain
     * click hide it, and a paused press changes nothing.
     */
    private fun initListeners() {
        mEventView.setOnPressListener(object : PressListener {
            override fun onPressStart(x: Float, y: Float) {
                updatePressView(x, y)
            }

            override fun onPressMove(x: Float, y: Float) {
                updatePressView(x, y)
            }

            override fun onPressEnd() {
                mPressView.hidePress()
            }

            override fun onPressPause(x: Float, y: Float) {
            }
        })
        mEventView.setOnEventViewClickListener(object : EventView.OnEventViewClickListener {
            override fun onEventViewClick(x: Float, y: Float) {
                mPressView.hidePress()
            }
        })
    }

    /**
     * Maps the touch x to a chart index and reads that item's ratio to get its y. It then shows
     * the overlay at the point's x shifted by 28dp, with the chart's vertical bounds and left
     * margin. Nothing is drawn while chartItems is empty.
     */
    fun updatePressView(x: Float, y: Float) {
        if (mPressView == null)
            return
        val position = mChart.indexAt(x)
        val chartStartY = mChart.chartStartY
        val chartEndY = mChart.chartEndY
        val pointXs = mChart.getPointXs()
        val leftMargin = mChart.leftMargin
        if (chartItems.size > 0) {
            val ratio = chartItems[position].kindle
            val y = mChart.valueToY(ratio)
            mPressView.showPress(
                x, chartStartY, chartEndY, pointXs[position] + DisplayUtils.dipToPxFloat(28f),
                chartItems[position], 3, y, leftMargin
            )
        }
    }

    /**
     * False before setStock, and false once the host activity is finishing or destroyed.
     */
    override fun isAlive(): Boolean {
        val host = activity
        return host != null && !host.isFinishing && !host.isDestroyed
    }
}
