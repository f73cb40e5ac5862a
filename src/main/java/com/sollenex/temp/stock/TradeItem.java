/*
 * Gson model of one trade-delegation entry, carried in TradeDelegationResult.items and
 * TradeFilterState.
 */
package com.sollenex.temp.stock;

import com.google.gson.annotations.Expose;

/**
 * <p>
 * 逐笔委托数据模型
 */
public class TradeItem {

    @Expose
    public String symbol = "";
    @Expose
    public long timestamp;
    @Expose
    public Double current;
    @Expose
    public long trade_volume;
    @Expose
    public int side;
}
