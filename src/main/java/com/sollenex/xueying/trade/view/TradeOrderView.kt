/*
 * Defines the calls a trade order screen provides: reading the chosen stock and showing holding
 * and preview data. It also covers reporting errors, toggling loading, editing and history,
 * handling the history click, and reporting whether submit is enabled.
 */
package com.sollenex.xueying.trade.view

import android.view.View
import com.sollenex.xueying.trade.model.HoldingInfo
import com.sollenex.xueying.trade.model.Preview
import com.sollenex.xueying.trade.model.TradableStockInfo

interface TradeOrderView {
    fun getTradableStockInfo(): TradableStockInfo?

    fun showOrderInfo(holdingInfo: HoldingInfo)

    fun showAccountInfo(preview: Preview)
    fun showErrorMessage(errorMessage: String?)

    fun setLoadingVisible(isVisible: Boolean)
    fun setEditable(show: Boolean)
    fun setHistoryVisible(visible: Boolean)
    fun onOrderHistoryButtonClick(view: View?)

    fun isSubmitEnabled(): Boolean
}
