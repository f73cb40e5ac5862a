package com.sollenex.fund.commonlib.model;

/**
 * Whether a plan needs rebalancing, and the result of a rebalance.
 */
public class RebalanceRsp {
    public boolean hide_rebalance;
    public boolean need_rebalance;
    public boolean result;
    public String msg;
}
