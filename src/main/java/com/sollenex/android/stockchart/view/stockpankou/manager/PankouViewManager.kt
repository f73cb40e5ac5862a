package com.sollenex.android.stockchart.view.stockpankou.manager

import android.content.Context
import android.view.View
import com.sollenex.android.stockchart.model.ChartStock
import com.sollenex.android.stockchart.view.pankou.PankouBuilder
import com.sollenex.android.stockchart.view.pankou.PankouView

/**
 * Has no polling of its own: loadData is empty, and refreshing is driven through start, stop and
 * setAutoRefresh on the view.
 */
class PankouViewManager(private val context: Context? = null) : BaseViewManager() {

    private val view: PankouView = PankouView(context)

    val viewPanKou: View
        get() = view

    /**
     * Null until the view has a builder.
     */
    val builder: PankouBuilder?
        get() {
            return if (view.panKouBuilder == null) null else view.panKouBuilder
        }

    fun setStock(stock: ChartStock?) {
        view.setStock(stock)
    }

    fun setPricePickEnable(enable: Boolean) {
        view.setPankouPricePickEnable(enable)
    }

    fun setPankouListener(pankouListener: PankouView.PankouListener) {
        view.setPankouListener(pankouListener)
    }

    /**
     * Empty, so startPolling here would only tick without loading anything.
     */
    override fun loadData() {
    }

    fun start() {
        view.resumeUpdates()
    }

    fun stop() {
        view.pauseUpdates()
    }

    /**
     * Blank rows in place of the last book, until the next update.
     */
    fun clear() {
        view.setUsingFallback(true)
    }

    fun setAutoRefresh(value: Boolean) {
        if (value) view.resumeUpdates() else view.pauseUpdates()
    }

    /**
     * The flag of the builder: whether the connect time is checked before a book is shown.
     */
    fun setPankouFlag(flag: Boolean) {
        builder?.setFlag(flag)
    }
}
