/*
 * Turns business data into PieChart slices and supplies the legend dot drawables that go with
 * them. It also sums operating income into a formatted total. Customer ratios are taken as
 * percentages and divided by 100, while income ratios are used as they are. Both paths build their
 * slices through createPieSlice and give each slice a colour by its position. The six-colour
 * customer palette follows the same order as getFullDotResIds, and the four-colour income palette
 * follows getDotResIds.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.data

import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.stockchart.view.PieChart
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.f10.BusinessCustomer
import com.sollenex.android.stockmodule.model.finance.FinanceBean
import com.sollenex.gear.util.TextFormatter

object BusinessPieDataBuilder {

    fun buildPieData(businessData: BusinessCustomer): List<PieChart.Slice> {
        val pieDataList = mutableListOf<PieChart.Slice>()
        val customerList = businessData.items?.detail
        // A null items, a null detail or an empty list all give an empty slice list.
        if (customerList.isNullOrEmpty()) return pieDataList

        val colors = listOf(
            ResourceUtil.getColor(R.color.color3B7EEE),
            ResourceUtil.getColor(R.color.color14BB71),
            ResourceUtil.getColor(R.color.colorFFB834),
            ResourceUtil.getColor(R.color.colorF54346),
            ResourceUtil.getColor(R.color.color935D1C),
            ResourceUtil.getColor(R.color.color3EC7FF)
        )

        // Expects at most six customers, one per palette entry, so that slice i and dot i in
        // getFullDotResIds share a colour.
        for (i in customerList.indices) {
            val customer = customerList[i]
            pieDataList.add(
                createPieSlice(
                    color = colors[i],
                    value = customer.ratio ?: 0.0,
                    isPercent = true
                )
            )
        }
        return pieDataList
    }

    fun getFullDotResIds(): IntArray? {
        return intArrayOf(
            R.drawable.bg_dot_blue,
            R.drawable.bg_dot_green,
            R.drawable.bg_dot_yellow,
            R.drawable.bg_dot_red,
            R.drawable.bg_dot_dark_orange,
            R.drawable.bg_dot_light_blue
        )
    }

    fun formatTotalOperatingIncome(list: List<FinanceBean.BusinessListItem>?): String {
        // The "--" placeholder is only for a null or empty list. If every income is null, the
        // result is the formatted 0.0.
        if (list.isNullOrEmpty()) return "--"
        var total = 0.0
        for (i in list.indices) {
            // Null incomes are skipped, so 1.5e8 plus a null gives a total of 1.5e8.
            list[i].operatingIncome?.let { total += it }
        }
        return TextFormatter.formatLargeNumber(total)
    }

    fun getDotResIds(): IntArray? {
        return intArrayOf(
            R.drawable.bg_dot_blue,
            R.drawable.bg_dot_green,
            R.drawable.bg_dot_yellow,
            R.drawable.bg_dot_red
        )
    }

    fun buildIncomeRatioPieData(list: List<FinanceBean.BusinessListItem>?): List<PieChart.Slice> {
        val pieDataList = mutableListOf<PieChart.Slice>()
        if (list.isNullOrEmpty()) return pieDataList

        val colors = listOf(
            ResourceUtil.getColor(R.color.color3B7EEE),
            ResourceUtil.getColor(R.color.color14BB71),
            ResourceUtil.getColor(R.color.colorFFB834),
            ResourceUtil.getColor(R.color.colorF54346)
        )

        // Expects at most four items, matching the four colours here and the four dots from
        // getDotResIds.
        for (i in list.indices) {
            val item = list[i]
            pieDataList.add(
                createPieSlice(
                    color = colors[i],
                    value = item.incomeRatio ?: 0.0,
                    isPercent = false
                )
            )
        }
        return pieDataList
    }

    // Percent values are scaled down to a fraction of 1.
    private fun createPieSlice(color: Int, value: Double, isPercent: Boolean): PieChart.Slice {
        val slice = PieChart.Slice()
        slice.color = color
        // For example, 40.0 with isPercent becomes 0.4, while 0.4 without it stays 0.4.
        slice.ratio = if (isPercent) value / 100.0 else value
        return slice
    }
}
