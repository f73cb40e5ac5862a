/*
 * Callback for passing an updated tab title, which may be null.
 */
package com.sollenex.xueying.trade.bundle

interface TabTitleListener {
    fun updateTitle(tradeListTitle: TradeListTitle?)
}
