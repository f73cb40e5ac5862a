/*
 * Receives a room's extras together with its loaded list of stocks.
 */
package com.sollenex.android.live.biz.home

import com.sollenex.android.live.biz.home.model.LiveRoomExtras
import com.sollenex.android.stockmodule.model.ShortStock

interface StockCallback {
    fun onStocksLoaded(extras: LiveRoomExtras, stocks: List<ShortStock>)

}
