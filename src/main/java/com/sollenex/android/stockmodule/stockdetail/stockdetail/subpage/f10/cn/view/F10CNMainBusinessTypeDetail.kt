/*
 * Groups a finance bean's main-business breakdown by report date and shows one selected period's
 * breakdown in three lists: product, industry and area. An update hides the whole view when the
 * bean has no list items. Otherwise it builds an ordered list of formatted period strings and
 * three maps from period to business items, then fills each list for the selected period and hides
 * any section with nothing to show. The switch title view receives the period list, and its switch
 * callback stores the new index and rebinds from the same grouped data. The selected index is kept
 * across updates and reset to zero only when it falls past the new period list.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.finance.FinanceBean
import com.sollenex.android.stockmodule.view.CommonInfoListView
import com.sollenex.gear.util.DateUtil
import com.sollenex.gear.util.TextFormatter
import com.sollenex.temp.stock.StockQuote

class F10CNMainBusinessTypeDetail @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private val businessTitleView by bindView<SwitchTitleView>(R.id.switch_title_view)
    private val productListView by bindView<CommonInfoListView>(R.id.product_list_view)
    private val industryListView by bindView<CommonInfoListView>(R.id.industry_list_view)
    private val industryContainerView by bindView<View>(R.id.industry_container)
    private val areaContainerView by bindView<View>(R.id.area_container)
    private val productContainerView by bindView<View>(R.id.product_container)
    private val areaListView by bindView<CommonInfoListView>(R.id.area_list_view)

    /**
     * Index into the period list for the shown period. Because it survives update calls, a chosen
     * period stays selected if the new data has enough periods.
     */
    private var selectedIndex = 0

    init {
        View.inflate(context, R.layout.widget_f10_cn_business_type_detail, this)
    }

    fun update(quote: StockQuote?, bean: FinanceBean?, activity: Activity) {
        groupBusinessData(quote, bean, activity)
    }

    private fun groupBusinessData(quote: StockQuote?, bean: FinanceBean?, activity: Activity) {
        // A null bean or empty list hides the view and leaves the lists as they were last bound.
        if (bean?.list.isNullOrEmpty()) {
            setVisibility(false)
            return
        }
        setVisibility(true)
        val period = ArrayList<String>()
        val productData = HashMap<String, List<FinanceBean.BusinessListItem>>()
        val industryData = HashMap<String, List<FinanceBean.BusinessListItem>>()
        val areaData = HashMap<String, List<FinanceBean.BusinessListItem>>()
        // The non-null assertion relies on the check above, since a null bean makes list null and
        // returns early. Each formatted date enters period once, in first-seen order, and only for
        // entries with at least one class item, because the add sits inside the inner loop.
        bean!!.list.forEach { dataBean ->
            dataBean.classList.forEach { classBean ->
                val reportDate = DateUtil.formatDate(dataBean.reportDate, "yyyy-MM-dd")
                if (!period.contains(reportDate)) {
                    period.add(reportDate)
                }
                // classStandard: 1 = industry, 2 = product, 3 = area
                if (classBean.classStandard == 1) {
                    // Only the first business list seen for a date and standard is kept, so later
                    // ones with the same formatted date are ignored. An entry with a null raw
                    // reportDate still adds a period but stores no data, so its sections are
                    // hidden.
                    if (dataBean.reportDate != null && !industryData.containsKey(reportDate)) {
                        industryData[reportDate] = classBean.businessList
                    }
                } else if (classBean.classStandard == 2) {
                    if (dataBean.reportDate != null && !productData.containsKey(reportDate)) {
                        productData[reportDate] = classBean.businessList
                    }
                }else if (classBean.classStandard == 3) {
                    if (dataBean.reportDate != null && !areaData.containsKey(reportDate)) {
                        areaData[reportDate] = classBean.businessList
                    }
                }
            }
        }
        // For example, with index 4 and new data of 3 periods the index resets to 0, while index 2
        // would stay 2.
        if (selectedIndex >= period.size) {
            selectedIndex = 0
        }
        bindDetail(period, productData, industryData,areaData, activity)
    }

    private fun bindDetail(period: List<String>, productData: Map<String, List<FinanceBean.BusinessListItem>>,
                           industryData: Map<String, List<FinanceBean.BusinessListItem>>, areaData: Map<String, List<FinanceBean.BusinessListItem>>, activity: Activity) {
        // hasData already rejects an index past the period list, so period[selectedIndex] is in
        // range here.
        if (hasData(period, productData)) {
            productListView.setData(buildRows(productData[period[selectedIndex]]))
            productContainerView.visibility = View.VISIBLE
        } else {
            productContainerView.visibility = View.GONE
        }

        if (hasData(period, industryData)) {
            industryListView.setData(buildRows(industryData[period[selectedIndex]]))
            industryContainerView.visibility = View.VISIBLE
        } else {
            industryContainerView.visibility = View.GONE
        }

        if (hasData(period, areaData)){
            areaListView.setData(buildRows(areaData[period[selectedIndex]]))
            areaContainerView.visibility = View.VISIBLE
        }else {
            areaContainerView.visibility = View.GONE
        }

        // A new listener is set on every bind and captures these grouped maps, so switching
        // rebinds from the data of the latest update.
        businessTitleView.setOnSwitchListener(object : SwitchTitleView.OnSwitchListener {
            override fun onSwitch(index: Int) {
                selectedIndex = index
                bindDetail(period, productData, industryData,areaData, activity)
            }
        })
        // The title is set again on every switch, with the same period list.
        businessTitleView.setData(resources.getString(R.string.stock_business_detail), period, activity)
    }

    /**
     * Produces one four-cell row per item: name, income, income ratio and profit rate, with "--"
     * for a missing value. A null or empty list gives no rows, which clears the list.
     */
    private fun buildRows(list: List<FinanceBean.BusinessListItem>?): Array<Array<CharSequence>> {
        if (list.isNullOrEmpty()) {
            return arrayOf()
        }
        val rows = Array(list.size) { arrayOf<CharSequence>() }
        (0 until list.size).forEach {
            val item = list[it]
            rows[it] = Array<CharSequence>(4) {
                when (it) {
                    0 -> {
                        if (TextUtils.isEmpty(item.businessName)) {
                            "--"
                        } else {
                            item.businessName
                        }
                    }

                    1 -> {
                        if (item.operatingIncome == null) {
                            "--"
                        } else {
                            TextFormatter.formatLargeNumber(item.operatingIncome!!)
                        }
                    }
                    2 -> {
                        if (item.incomeRatio == null) {
                            "--"
                        } else {
                            // The ratio is a fraction scaled to percent, so 0.1234 becomes 12.34,
                            // formatted with 2 decimals.
                            TextFormatter.formatPercentOrDash(item.incomeRatio!!.times(100), 2)
                        }
                    }
                    3 -> {
                        if (item.profitRate == null) {
                            "--"
                        } else {
                            TextFormatter.formatPercentOrDash(item.profitRate!!.times(100), 2)
                        }
                    }
                    else -> ""
                }
            }
        }
        return rows
    }

    private fun setVisibility(visible: Boolean) {
        // Applies to this whole view, so all three sections hide together.
        visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun hasData(period: List<String>?, data: Map<String, List<FinanceBean.BusinessListItem>>?): Boolean {
        // selectedIndex outlives update calls. If it is past the end of the periods,
        // the section is hidden instead of indexing past the end.
        if (period.isNullOrEmpty() || data.isNullOrEmpty() || selectedIndex >= period.size) {
            return false
        }
        // A section counts as having data only when the selected period maps to a non-empty item
        // list.
        return !data[period[selectedIndex]].isNullOrEmpty()
    }
}
