/*
 * Mutable wrapper that holds a single StockStatus2 in the stockTrade field.
 */
package com.sollenex.temp.stock.tradedata;

import com.sollenex.temp.stock.StockStatus2;

public class StockTradeHolder {
    public StockStatus2 stockTrade;

    public StockTradeHolder(StockStatus2 stockTrade) {
        this.stockTrade = stockTrade;
    }
}
