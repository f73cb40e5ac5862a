/*
 * Lists the pages that a push pop-window can target, and each value string equals its constant's
 * name.
 */
package com.sollenex.xueying.trade.model

enum class GeneralPushPage(val value : String) {
    OPTIONAL_PAGE(value = "OPTIONAL_PAGE"),
    MARKET_PAGE(value = "MARKET_PAGE"),
    COMMUNITY_PAGE(value = "COMMUNITY_PAGE"),
    TRADE_PAGE(value = "TRADE_PAGE"),
    MINE_PAGE(value = "MINE_PAGE"),
    STOCK_PAGE(value = "STOCK_PAGE")
}
