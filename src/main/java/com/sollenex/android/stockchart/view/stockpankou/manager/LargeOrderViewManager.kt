/*
 * Drives the large-order panel. On resume it fetches once and then polls through the base class,
 * asking for the first page of four large orders for stocks that support level 2. Each response
 * returns through LargeOrderDataCallback into bindData, which fills the pie chart, the buy, sell
 * and neutral amounts with their colors, the progress bar and the order list. Both loadData and
 * bindData read the stock field, so nothing loads or binds until setStock gives a non-null stock.
 */
package com.sollenex.android.stockchart.view.stockpankou.manager

import android.content.Context
import android.view.View
import com.sollenex.android.stockchart.api.ChartEventListener
import com.sollenex.android.stockchart.model.ChartStock
import com.sollenex.android.stockchart.model.LargeOrderModel
import com.sollenex.android.stockchart.util.ChartUtils
import com.sollenex.android.stockchart.view.PieChart
import com.sollenex.android.stockchart.view.stockpankou.LargeOrderView
import com.sollenex.util.PrivilegeConfig
import com.sollenex.util.StockUtils

class LargeOrderViewManager(private val context: Context?) : BaseViewManager() {

    private val view: LargeOrderView
    private val requester: ChartEventListener
    private var stock: ChartStock? = null

    val viewPanKou: View
        get() = view

    init {
        view = LargeOrderView(context)
        requester = ChartEventListener(this)
    }

    fun setStock(stock: ChartStock?) {
        this.stock = stock
        view.setStock(stock)
    }

    /**
     * Loads at once so the panel fills without waiting out the first three-second interval.
     */
    override fun onResume() {
        super.onResume()
        view.startMlayerAnimation()
        loadData()
        super.startPolling()
    }

    override fun onPause() {
        super.onPause()
        super.stopPolling()
    }

    override fun loadData() {
        // The local copy lets the null check smart-cast the mutable field.
        val stock = stock
        if (stock != null && StockUtils.supportsLevel2(stock.type)) {
            val options = HashMap<String, String>()
            options.put("symbol", stock.symbol)
            options.put("page", "1")
            options.put("limit", "4")
            // The callback carries the stock and its symbol as the tag, so each result is checked
            // against them when it arrives.
            requester.fetchLargeOrder(options, LargeOrderDataCallback(stock, stock.symbol, this))
        }
    }

    fun bindData(data: LargeOrderModel) {
        val stock = stock
        if (stock != null) {
            view.setPieChartData(buildPieData(data))
            // Buy uses color code 1.0, sell uses -1.0 and neutral uses 0.0, the same codes as the
            // pie slices. A missing amount shows "--" in the neutral color.
            if (data.buyActive != null) {
                val s = ChartUtils.formatAmount(stock, data.buyActive) + ChartUtils.getAmountUnit(stock.type)
                view.setTvBuyDishText(s)
                view.setTvBuyDishTextColor(PrivilegeConfig.getInstance().resolveCode(1.0))
            } else {
                view.setTvBuyDishText("--")
                view.setTvBuyDishTextColor(PrivilegeConfig.getInstance().resolveCode(0.0))
            }
            if (data.sellActive != null) {
                val s = ChartUtils.formatAmount(stock, data.sellActive) + ChartUtils.getAmountUnit(stock.type)
                view.setTvSellDishText(s)
                view.setTvSellDishTextColor(PrivilegeConfig.getInstance().resolveCode(-1.0))
            } else {
                view.setTvSellDishText("--")
                view.setTvSellDishTextColor(PrivilegeConfig.getInstance().resolveCode(0.0))
            }
            if (data.flat != null) {
                val s = ChartUtils.formatAmount(stock, data.flat) + ChartUtils.getAmountUnit(stock.type)
                view.setTvNeutralDishText(s)
                view.setTvNeutralDishTextColor(PrivilegeConfig.getInstance().resolveCode(0.0))
            } else {
                view.setTvNeutralDishText("--")
                view.setTvNeutralDishTextColor(PrivilegeConfig.getInstance().resolveCode(0.0))
            }
            // Progress is the three amounts as a percentage of volume, truncated. For example, buy
            // 200, sell 100 and flat 50 with volume 1000 gives 350 * 100 / 1000 = 35. A null or
            // zero volume shows 0.
            val percent = (data.buyActive ?: 0.0) + (data.sellActive ?: 0.0) + (data.flat ?: 0.0)
            val progress = if (data.volume != null && data.volume != 0.0) percent * 100.0 / data.volume else null
            view.setpbPercentProgress(progress?.toInt() ?: 0)
            // Reverses the model's list in place before handing it to the adapter, so binding the
            // same model twice flips the list back.
            data.largeDetail.reverse()
            view.setAdapterDate(data.largeDetail)
        }
    }

    override fun setClickListener(l: View.OnClickListener) {
        view.setLv2Click(l)
    }

    /**
     * Each slice is that amount's share of the sum, in the order buy, flat, sell. A zero sum gives
     * three zero slices instead of dividing by zero. For buy 3, sell 1 and flat 0, the ratios are
     * 0.75, 0 and 0.25.
     */
    private fun buildPieData(model: LargeOrderModel): List<PieChart.Slice> {
        val pieSlices = ArrayList<PieChart.Slice>()
        val buy = model.buyActive ?: 0.0
        val sell = model.sellActive ?: 0.0
        val flat = model.flat ?: 0.0
        val sum = buy + sell + flat
        pieSlices.add(createPieEntry(PrivilegeConfig.getInstance().resolveCode(1.0), (if (sum == 0.0) 0.0 else buy * 1.0 / sum).toDouble()))
        pieSlices.add(createPieEntry(PrivilegeConfig.getInstance().resolveCode(0.0), (if (sum == 0.0) 0.0 else flat * 1.0 / sum).toDouble()))
        pieSlices.add(createPieEntry(PrivilegeConfig.getInstance().resolveCode(-1.0), (if (sum == 0.0) 0.0 else sell * 1.0 / sum).toDouble()))
        return pieSlices
    }

    private fun createPieEntry(color: Int, ratio: Double): PieChart.Slice {
        val slice = PieChart.Slice()
        slice.color = color
        slice.ratio = ratio
        return slice
    }
}
