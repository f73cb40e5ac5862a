/*
 * Mutable holder for one StockTradePankou plus a connection flag and an id, which the constructor
 * leaves unset.
 */
package com.sollenex.temp.stock.tradedata;

import com.sollenex.temp.stock.StockTradePankou;

public class PankouHolder {
    public StockTradePankou pankou;
    public boolean connected;
    public String id;

    public PankouHolder(StockTradePankou pankou) {
        this.pankou = pankou;
    }
}
