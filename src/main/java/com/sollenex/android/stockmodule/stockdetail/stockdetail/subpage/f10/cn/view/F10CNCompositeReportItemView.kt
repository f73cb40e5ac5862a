/*
 * Renders one row of the report list: the report title, a rating tag, the target price, the
 * issuing company and the date, and opens the report when tapped. bind stores the report and quote
 * that onClick later reads. A null report is stored but leaves the text views with whatever they
 * already held. Each constructor inflates the row layout and registers the view itself as its own
 * click listener.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.StockReport
import com.sollenex.android.stockmodule.util.AppRouter
import com.sollenex.gear.util.DateUtil
import com.sollenex.temp.stock.StockQuote

/**
 * 个股综合 - F10 综合评级区域 - 研报 ItemView
 */
internal class F10CNCompositeReportItemView : FrameLayout, View.OnClickListener {

    private val reportContentTv: TextView by bindView(R.id.report_content)
    private val reportTagTv: TextView by bindView(R.id.report_tag)
    private val reportPriceTv: TextView by bindView(R.id.report_price)
    private val reportCompanyTv: TextView by bindView(R.id.report_company)
    private val reportDateTv: TextView by bindView(R.id.report_date)
    /**
     * Nullable, so hideDivider checks it before use.
     */
    private val dividerView: View? by bindView(R.id.divider)

    private var position = 0

    /**
     * Does nothing until bind has stored a non-null report and the app bridge exists. It then
     * opens the page with the report's statusId, pubDate and title, and reports the tap event.
     */
    override fun onClick(v: View?) {
        val appBridge = AppRouter.getAppBridge()
        // Copied to a local because report is a mutable property, which Kotlin cannot smart-cast
        // after the null check.
        val stockReport = report
        if (null != appBridge && null != stockReport) {
            appBridge.openStockPage(context, stockQuote, stockReport.statusId,
                    stockReport.pubDate, stockReport.title)

            val trackEvent = TrackEvent(1600, 244)
            EventFacade.report(trackEvent)
        }
    }

    private var report: StockReport? = null
    private var stockQuote: StockQuote = StockQuote()

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.item_stock_detail_f10_composite_report, this)
        setOnClickListener(this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.item_stock_detail_f10_composite_report, this)
        setOnClickListener(this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr
    ) {
        View.inflate(context, R.layout.item_stock_detail_f10_composite_report, this)
        setOnClickListener(this)
    }

    fun bind(position: Int, stockQuote: StockQuote, stockReport: StockReport?) {
        report = stockReport
        this.stockQuote = stockQuote
        this.position = position

        // Returning here keeps the texts from any earlier bind, so a reused row with a null report
        // shows stale content.
        if (report == null) {
            return
        }

        // A null or empty title shows "--".
        if (report!!.title != null && !TextUtils.isEmpty(report!!.title)) {
            reportContentTv.text = textOrDash(report!!.title)
        } else {
            reportContentTv.text = "--"
        }
        // Equal bounds show one price: min "12.5" and max "12.5" give "目标价：12.5  |". Unequal
        // bounds show a range: min "10" and max "12" give "目标价：10-12  |". If either bound is
        // empty, the price view is hidden.
        if (!TextUtils.isEmpty(report!!.targetPriceMax) && !TextUtils.isEmpty(report!!.targetPriceMin)
                && TextUtils.equals(report!!.targetPriceMax, report!!.targetPriceMin)
        ) {
            reportPriceTv.text = String.format("目标价：%s  |", report!!.targetPriceMin)
            reportPriceTv.visibility = View.VISIBLE
        } else if (!TextUtils.isEmpty(report!!.targetPriceMax) && !TextUtils.isEmpty(report!!.targetPriceMin)) {
            reportPriceTv.text = String.format("目标价：%s-%s  |", report!!.targetPriceMin, report!!.targetPriceMax)
            reportPriceTv.visibility = View.VISIBLE
        } else {
            reportPriceTv.text = ""
            reportPriceTv.visibility = View.GONE
        }

        reportCompanyTv.text = if (null == report!!.rptComp) "--" else textOrDash(report!!.rptComp)
        // Only month and day are shown, following the "MM-dd" pattern.
        reportDateTv.text = DateUtil.formatDate(report!!.pubDate, "MM-dd")

        applyRatingStyle(report!!)
    }

    /**
     * Only the five listed rating texts set a background. Any other text keeps the tag's existing
     * background, which may come from the layout or from an earlier bind.
     */
    private fun applyRatingStyle(report: StockReport) {
        val ratingDesc = report.ratingDesc
        reportTagTv.text = textOrDash(ratingDesc)
        when (ratingDesc) {
            "买入" -> {
                reportTagTv.background = context.resources.getDrawable(R.drawable.bg_gradient_report_buy)
            }
            "中性" -> {
                reportTagTv.background = context.resources.getDrawable(R.drawable.bg_gradient_report_neutral)
            }
            "减持" -> {
                reportTagTv.background = context.resources.getDrawable(R.drawable.bg_gradient_report_reduce)
            }
            "卖出" -> {
                reportTagTv.background = context.resources.getDrawable(R.drawable.bg_gradient_report_sell)
            }
            "增持" -> {
                reportTagTv.background = context.resources.getDrawable(R.drawable.bg_gradient_report_increase)
            }
        }
    }

    /**
     * Empty input becomes "--"; any other text is returned unchanged.
     */
    private fun textOrDash(text: String): String {
        return if (TextUtils.isEmpty(text)) "--" else text
    }

    /**
     * Nothing in this class makes the divider visible again once it is hidden.
     */
    fun hideDivider() {
        if (dividerView != null) {
            dividerView!!.visibility = View.GONE
        }
    }
}
