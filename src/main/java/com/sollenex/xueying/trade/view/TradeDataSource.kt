/*
 * Exposes an optional trust deed and order field switches, and either of them may be null.
 */
package com.sollenex.xueying.trade.view

import com.sollenex.xueying.trade.OrderFieldSwitches
import com.sollenex.xueying.trade.model.TrustDeed

interface TradeDataSource {

    val trustDeed: TrustDeed?

    val tradeDetail: OrderFieldSwitches?
}
