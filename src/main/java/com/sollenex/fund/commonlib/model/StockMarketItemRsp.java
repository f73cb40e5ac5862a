package com.sollenex.fund.commonlib.model;

/**
 * Quote of a market index: current value, change and percentage.
 */
public class StockMarketItemRsp {
    public String code;
    public String fd_code;
    public String name;
    public double current;
    public String chg;
    public String percentage;
}
