/*
 * Drives the price-points panel with the same cycle as the large-order manager. Resume restarts
 * the view animation, loads once and starts the base polling, and pause stops it. Each load asks
 * for the first page of nine price rows, but only when a stock is set and it supports level 2. The
 * callback writes rows to the view directly, which is why the view is internal rather than
 * private.
 */
package com.sollenex.android.stockchart.view.stockpankou.manager

import android.content.Context
import android.view.View
import com.sollenex.android.stockchart.api.ChartEventListener
import com.sollenex.android.stockchart.model.ChartStock
import com.sollenex.android.stockchart.view.stockpankou.PricePointsView
import com.sollenex.util.StockUtils

class PricePointsViewManager(private val context: Context? = null) : BaseViewManager() {

    internal val view: PricePointsView = PricePointsView(context)
    private val requester: ChartEventListener = ChartEventListener(this)
    private var stock: ChartStock? = null

    val viewPanKou: View
        get() = view

    fun setStock(stock: ChartStock?) {
        this.stock = stock
        view.setStock(stock)
    }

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
        val stock = stock
        if (stock != null && StockUtils.supportsLevel2(stock.type)) {
            val options = HashMap<String, String>()
            options.put("symbol", stock.symbol)
            options.put("page", "1")
            // Nine rows per request here, against four for large orders.
            options.put("limit", "9")
            requester.fetchPricePoints(options, PricePointsDataCallback(stock, stock.symbol, this))
        }
    }

    override fun setClickListener(l: View.OnClickListener) {
        view.setLv2Click(l)
    }
}
