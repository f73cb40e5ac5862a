package com.android.dazhihui.trade.newstockbuy;

/**
 * One new stock row handed to NewStockListener.onNewStocksLoaded.
 */
public class NewStockInfo {
}
