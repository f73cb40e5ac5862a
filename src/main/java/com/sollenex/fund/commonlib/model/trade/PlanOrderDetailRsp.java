package com.sollenex.fund.commonlib.model.trade;

/**
 * Detail of a plan order: action, name, amount, bank card and time (epoch milliseconds as text).
 */
public class PlanOrderDetailRsp {
    public String orderId;
    public String action;
    public String name;
    public double amount;
    public String bankName;
    public String bankcardNo;
    public String ts;
}
