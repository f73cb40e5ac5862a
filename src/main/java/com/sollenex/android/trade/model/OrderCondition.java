package com.sollenex.android.trade.model;

/**
 * What an order may do at the current price: the most shares it can buy or sell (enableAmount),
 * the cash it can use (enableBalance) and the lot size (buyUnit). A figure the broker does not
 * send stays null.
 */
public class OrderCondition {
    private Double enableAmount;
    private Double enableBalance;
    private int buyUnit;

    public Double getEnableAmount() {
        return enableAmount;
    }

    public Double getEnableBalance() {
        return enableBalance;
    }

    public int getBuyUnit() {
        return buyUnit;
    }
}
