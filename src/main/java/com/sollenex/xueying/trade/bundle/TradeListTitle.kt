package com.sollenex.xueying.trade.bundle

/**
 * One tab of the trade list indicator: the title, the rows shown (-1 when only the total counts)
 * and the total of the section.
 */
class TradeListTitle(val title: String, var count: Int = -1, var total: Int = 0)
