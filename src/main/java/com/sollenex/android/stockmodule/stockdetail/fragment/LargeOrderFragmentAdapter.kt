/*
 * Binds large-order entries into rows of a quick adapter list: each row shows the time, a side
 * label in a side-dependent colour, the price and the volume. All formatting depends on the
 * current chartStock, which supplies the time zone, tick size and volume rules.
 */
package com.sollenex.android.stockmodule.stockdetail.fragment

import android.content.Context
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sollenex.android.stockchart.model.ChartStock
import com.sollenex.android.stockchart.model.LargeOrderModel
import com.sollenex.android.stockchart.util.ChartUtils
import com.sollenex.android.stockmodule.R
import com.sollenex.util.PrivilegeConfig

class LargeOrderFragmentAdapter(private var context: Context, private var chartStock: ChartStock) : BaseQuickAdapter<LargeOrderModel.EntryData, BaseViewHolder>(R.layout.stock_larger_order_fragment_item) {

    override fun convert(holder: BaseViewHolder, data: LargeOrderModel.EntryData) {
        convertEntry(holder, data)
    }

    /**
     * This only swaps the reference. Rows already bound keep their old formatting until the
     * adapter is notified to rebind them.
     */
    fun setChartStock(chartStock: ChartStock) {
        this.chartStock = chartStock
    }

    protected fun convertEntry(helper: BaseViewHolder, item: LargeOrderModel.EntryData) {
        helper.setText(
                R.id.tv_large_time,
                ChartUtils.formatTime(chartStock.timeZone, item.timestamp.toLong()))
        val textView = helper.getView<TextView>(R.id.tv_state_name)
        // Side 2 and every value other than 3 and 4 get buy-side labels with the colour from
        // resolveCode(1.0). Sides 3 and 4 get sell-side labels with resolveCode(-1.0).
        when (item.orderSide) {
            2 -> {
                textView.text = "主力被买"
                textView.setTextColor(PrivilegeConfig.getInstance().resolveCode(1.0))
            }
            3 -> {
                textView.text = "主力主卖"
                textView.setTextColor(PrivilegeConfig.getInstance().resolveCode(-1.0))
            }
            4 -> {
                textView.text = "主力被卖"
                textView.setTextColor(PrivilegeConfig.getInstance().resolveCode(-1.0))
            }
            else -> {
                textView.text = "主力主买"
                textView.setTextColor(PrivilegeConfig.getInstance().resolveCode(1.0))
            }
        }
        // The price is formatted according to the stock's tick size.
        helper.setText(R.id.tv_large_price, ChartUtils.formatPrice(chartStock.tickSize, item.price))
        // Volume formatting takes the whole ChartStock rather than a single field.
        val vol = ChartUtils.formatVolume(chartStock, item.volume)
        helper.setText(R.id.tv_large_volume, vol.toString() + "")

    }

}
