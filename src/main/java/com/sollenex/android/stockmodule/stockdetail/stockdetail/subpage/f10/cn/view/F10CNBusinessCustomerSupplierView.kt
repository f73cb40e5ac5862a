/*
 * Shows a stock's top-five customers and top-five suppliers, each with a total amount, a
 * percentage and a pie chart, plus a title switch for picking a report period. bind stores the
 * quote and activity, then fires two requests: type 2 for customers and type 1 for suppliers, both
 * with no report time. Their callbacks merge the returned report times into one shared,
 * newest-first list. When the later of the two callbacks returns, whether it succeeded or failed,
 * both reports are requested for the selected period, and each response either fills its views or
 * resets them to dashes. Picking another period in the switch reruns those two report requests.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.commonui.widget.DINTextView
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.model.f10.BusinessCustomer
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.data.BusinessPieDataBuilder
import com.sollenex.gear.util.DateUtil
import com.sollenex.gear.util.TextFormatter
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.StockUtils

import java.util.Collections
import java.util.Comparator

/**
 * 前五大客户及前五大供应商
 */
class F10CNBusinessCustomerSupplierView : FrameLayout {

    /**
     * Set only by bind, and the request methods dereference it with !!, so bind must be called
     * with a non-null quote before any request runs.
     */
    private var stockQuote: StockQuote? = null
    /**
     * Passed to the chart views and the title switch, and null until bind runs.
     */
    private var activity: Activity? = null

    private var customerLabels: Array<String>? = null
    private var supplierLabels: Array<String>? = null

    private val businessTitleView: SwitchTitleView by bindView(R.id.main_business_title)

    private val customerTotalTv: DINTextView by bindView(R.id.top5_customer_income)
    private val customerPercentTv: DINTextView by bindView(R.id.top5_customer_percent)
    private val customerBusinessView: F10CNBusinessPieChartView by bindView(R.id.customer_view)

    private val supplierTotalTv: DINTextView by bindView(R.id.top5_supplier_income)
    private val supplierPercentTv: DINTextView by bindView(R.id.top5_supplier_percent)
    private val supplierBusinessView: F10CNBusinessPieChartView by bindView(R.id.supplier_view)

    /**
     * Both flags are reset at the start of each requestBusinessData, and loadSelectedReport does
     * nothing until both are true again.
     */
    private var customerLoaded = false
    private var supplierLoaded = false

    /**
     * Kept parallel to reportTimes: the label at index i is the formatted date of reportTimes[i].
     * The switch index is used for both lists.
     */
    private val reportTimeLabels = ArrayList<String>()
    private val reportTimes = ArrayList<Long>()
    /**
     * Index into reportTimes. requestBusinessData does not reset it, so a later bind keeps the
     * previous choice, or falls back to a null report time if the index is now out of range.
     */
    private var selectedIndex = 0

    /**
     * Each constructor inflates the same layout into this view before anything else, because the
     * bindView fields look up children of that inflated layout.
     */
    constructor(context: Context) : super(context) {
        View.inflate(getContext(), R.layout.include_f10_cn_customer_supplier, this)
        loadLabelArrays()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(getContext(), R.layout.include_f10_cn_customer_supplier, this)
        loadLabelArrays()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(getContext(), R.layout.include_f10_cn_customer_supplier, this)
        loadLabelArrays()
    }

    private fun loadLabelArrays() {
        customerLabels = resources.getStringArray(R.array.stock_detail_cn_f10_business_customer)
        supplierLabels = resources.getStringArray(R.array.stock_detail_cn_f10_business_supplier)
    }

    /**
     * A null quote is ignored, which leaves the previous quote and views in place.
     */
    fun bind(quote: StockQuote?, activity: Activity) {
        if (quote == null) return
        this.stockQuote = quote
        this.activity = activity
        requestBusinessData()
    }

    private fun requestBusinessData() {
        // Clears the previous quote's periods and flags so that they do not mix with the new
        // responses.
        reportTimeLabels.clear()
        reportTimes.clear()
        customerLoaded = false
        supplierLoaded = false

        val type = StockUtils.getTypeName(stockQuote!!.type)

        // type 2: top customers
        StockClientManager.instance().getBasicApi()
            .getBusinessCustomers(type, stockQuote!!.symbol, 2, null, object : ResponseListener<BusinessCustomer> {
                // Counts as loaded even when the response has no times. Times are merged only when
                // they are present and non-empty.
                override fun onResponse(customer: BusinessCustomer?) {
                    this@F10CNBusinessCustomerSupplierView.customerLoaded = true
                    if (customer != null && customer.times != null && !customer.times.isEmpty()) {
                        this@F10CNBusinessCustomerSupplierView.collectReportTimes(customer)
                    }
                    this@F10CNBusinessCustomerSupplierView.loadSelectedReport()
                }

                // A failure still marks the customer side as loaded, so the supplier side's
                // callback can still start the report load.
                override fun onErrorResponse(exception: SNBFClientException) {
                    this@F10CNBusinessCustomerSupplierView.customerLoaded = true
                    this@F10CNBusinessCustomerSupplierView.loadSelectedReport()
                }
            })

        // type 1: top suppliers
        StockClientManager.instance().getBasicApi()
            .getBusinessCustomers(type, stockQuote!!.symbol, 1, null, object : ResponseListener<BusinessCustomer> {
                override fun onResponse(customer: BusinessCustomer?) {
                    this@F10CNBusinessCustomerSupplierView.supplierLoaded = true
                    if (customer != null && customer.times != null && !customer.times.isEmpty()) {
                        this@F10CNBusinessCustomerSupplierView.collectReportTimes(customer)
                    }
                    this@F10CNBusinessCustomerSupplierView.loadSelectedReport()
                }

                override fun onErrorResponse(exception: SNBFClientException) {
                    this@F10CNBusinessCustomerSupplierView.supplierLoaded = true
                    this@F10CNBusinessCustomerSupplierView.loadSelectedReport()
                }
            })
    }

    /**
     * Runs the report load only once both initial callbacks have returned. With no collected
     * times, or an index past the end, it loads with a null report time; for example, two times
     * and selectedIndex 3 gives null.
     */
    private fun loadSelectedReport() {
        if (customerLoaded && supplierLoaded) {
            if (reportTimes == null || reportTimes.isEmpty() || selectedIndex >= reportTimes.size) {
                loadReportData(null)
            } else {
                loadReportData(reportTimes[selectedIndex])
            }
        }
    }

    /**
     * The two requests run independently, and each side's views update when its own response
     * arrives.
     */
    private fun loadReportData(reportTime: Long?) {
        requestCustomerReport(reportTime)
        requestSupplierReport(reportTime)
    }

    /**
     * A failure is only logged, so the customer views keep whatever they showed before.
     */
    private fun requestCustomerReport(reportTime: Long?) {
        val type = StockUtils.getTypeName(stockQuote!!.type)
        StockClientManager.instance().getBasicApi()
            .getBusinessCustomers(type, stockQuote!!.symbol, 2, reportTime, object : ResponseListener<BusinessCustomer> {
                override fun onResponse(customer: BusinessCustomer?) {
                    this@F10CNBusinessCustomerSupplierView.setBusinessCustomerView(customer)
                }

                override fun onErrorResponse(exception: SNBFClientException) {
                    LogManager.error(exception.message)
                }
            })
    }

    private fun requestSupplierReport(reportTime: Long?) {
        val type = StockUtils.getTypeName(stockQuote!!.type)
        StockClientManager.instance().getBasicApi()
            .getBusinessCustomers(type, stockQuote!!.symbol, 1, reportTime, object : ResponseListener<BusinessCustomer> {
                override fun onResponse(suppliers: BusinessCustomer) {
                    this@F10CNBusinessCustomerSupplierView.setBusinessSupplierView(suppliers)
                }

                override fun onErrorResponse(exception: SNBFClientException) {
                    LogManager.error(exception.message)
                }
            })
    }

    /**
     * Needs items and a non-empty times list; otherwise the customer side shows dashes. Each
     * successful side calls setupTitleSwitch again, which replaces the switch data and listener
     * with the current labels.
     */
    private fun setBusinessCustomerView(businessData: BusinessCustomer?) {
        if (businessData != null && businessData.items != null && businessData.times != null && !businessData.times.isEmpty()) {
            fillTotals(businessData, customerTotalTv, customerPercentTv)
            setupTitleSwitch()
            // The formatted top-five amount, or "--" when it is null, is passed to the chart
            // together with the built slices and the detail list.
            val top5SupplierToCustomerAmt = if (businessData.items.top5SupplierToCustomerAmt == null) "--" else TextFormatter.formatLargeNumber(businessData.items.top5SupplierToCustomerAmt!!)
            val builder = BusinessPieDataBuilder
            val pieSlices = builder.buildPieData(businessData)
            val labelList = reportTimeLabels
            customerBusinessView.updateData(labelList, false, activity, "销售额", "", top5SupplierToCustomerAmt, pieSlices, businessData.items.detail, 5)
            return
        }
        showEmptyState(2)
    }

    /**
     * Follows the customer path with the supplier views and type 1. Any exception thrown while
     * filling them is logged instead of propagated.
     */
    private fun setBusinessSupplierView(businessData: BusinessCustomer?) {
        try {
            if (businessData == null || businessData.items == null || businessData.times == null || businessData.times.isEmpty()) {
                showEmptyState(1)
                return
            }
            fillTotals(businessData, supplierTotalTv, supplierPercentTv)
            setupTitleSwitch()
            val top5SupplierToCustomerAmt = if (businessData.items.top5SupplierToCustomerAmt == null) "--" else TextFormatter.formatLargeNumber(businessData.items.top5SupplierToCustomerAmt!!)
            val pieSlices = BusinessPieDataBuilder.buildPieData(businessData)
            val labelList = reportTimeLabels
            supplierBusinessView.updateData(labelList, false, activity, "采购额", "", top5SupplierToCustomerAmt, pieSlices, businessData.items.detail, 5)
        } catch (e1: Exception) {
            LogManager.exception(e1)
        }
    }

    /**
     * Adds each time not already present, sorts the list newest first and rebuilds every label.
     * For example, existing [300] plus incoming [100, 300, 200] gives [300, 100, 200], which sorts
     * to [300, 200, 100]. Any exception is swallowed, which can leave the labels unchanged.
     */
    private fun collectReportTimes(businessData: BusinessCustomer) {
        try {
            val size = businessData.times.size
            for (index in 0 until size) {
                if (!this.reportTimes.contains(businessData.times[index])) {
                    this.reportTimes.add(businessData.times[index])
                }
            }
            if (this.reportTimes.size > 0) {
                Collections.sort(this.reportTimes, ReportTimeComparator())
                this.reportTimeLabels.clear()
                val reportSize = this.reportTimes.size
                for (index in 0 until reportSize) {
                    this.reportTimeLabels.add(formatReportDate(this.reportTimes[index]))
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Writes the top-five amount and the percentage into the given pair of views, using "--" for
     * whichever value is null.
     */
    private fun fillTotals(businessData: BusinessCustomer, totalView: TextView, percentView: TextView) {
        val amountStr = if (businessData.items.top5SupplierToCustomerAmt == null) "--" else TextFormatter.formatLargeNumber(businessData.items.top5SupplierToCustomerAmt!!)
        // The percentage is formatted with 2 decimal places.
        val percentStr = if (businessData.items.top5SupplierToCustomer == null) "--" else TextFormatter.formatPercentOrDash(businessData.items.top5SupplierToCustomer!!, 2)
        totalView.text = amountStr
        percentView.text = percentStr
    }

    private fun setupTitleSwitch() {
        val content = resources.getString(R.string.stock_business_analysis_customer)
        // The switch shows the collected period labels, so its positions line up with reportTimes
        // indices.
        businessTitleView.setData(content, reportTimeLabels, activity)
        businessTitleView.setOnSwitchListener(object : SwitchTitleView.OnSwitchListener {
            // Indices at or past reportTimes.size are ignored. A valid index is stored as
            // selectedIndex and both reports are reloaded for that period.
            override fun onSwitch(value: Int) {
                if (value < reportTimes.size) {
                    selectedIndex = value
                    loadReportData(reportTimes[selectedIndex])
                }
            }
        })
    }

    /**
     * Type 1 clears the supplier side and type 2 clears the customer side, the same codes sent in
     * the requests; any other value does nothing.
     */
    private fun showEmptyState(type: Int) {
        when (type) {
            1 -> {
                supplierTotalTv.text = "--"
                supplierPercentTv.text = "--"
                supplierBusinessView.updateData(null, false, null, "", "", "", null, null, 5)
            }
            2 -> {
                customerTotalTv.text = "--"
                customerPercentTv.text = "--"
                customerBusinessView.updateData(null, false, null, "", "", "", null, null, 5)
            }
        }
    }

    private fun formatReportDate(timestamp: Long): String {
        // Formats the report time with the pattern yyyy-MM-dd for display as a switch label.
        return DateUtil.format(timestamp, "yyyy-MM-dd")
    }

    // Sorts report times newest first, nulls first
    class ReportTimeComparator : Comparator<Long> {
        override fun compare(a: Long?, b: Long?): Int {
            if (a == null && b == null) return 0
            if (a == null) return -1
            if (b == null) return 1
            // In Kotlin, == on boxed Longs compares values, so equal times return 0 here before
            // the subtraction.
            if (a == b) return 0
            // A positive difference means a is newer, and returning -1 puts it first; for example,
            // compare(200, 100) gives -1.
            if (a - b > 0L) return -1
            return if (a - b < 0L) 1 else 0
        }
    }
}
