package com.sollenex.android.trade.model;

/**
 * The fee of an order as calculated by the broker; for a reverse repo, repurchase is the amount paid back.
 */
public class TradeFee {
    private double calculateAmount;
    private double repurchase;

    public double getCalculateAmount() {
        return calculateAmount;
    }

    public double getRepurchase() {
        return repurchase;
    }
}
