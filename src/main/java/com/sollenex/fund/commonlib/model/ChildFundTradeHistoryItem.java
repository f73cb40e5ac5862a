package com.sollenex.fund.commonlib.model;

/**
 * One trade of a fund inside a plan.
 */
public class ChildFundTradeHistoryItem {
    public String orderId;
    public String code;
    public String ttype;
    public String actionDesc;
    public double volume;
    public double amount;
    public String status;
    public String statusDesc;
    public long createdAt;
}
