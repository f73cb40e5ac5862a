package com.sollenex.android.stock.model;

/**
 * One holding of the performance page's position list: the stock, its market value and shares,
 * the current and average price, and the floating profit (amount, and rate as a fraction).
 */
public class StockIncome {
    private String name;
    private String symbol;
    private double marketValue;
    private long shares;
    private float current;
    private float avgPrice;
    private float floatAmount;
    private float floatRate;

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }

    public double getMarketValue() {
        return marketValue;
    }

    public long getShares() {
        return shares;
    }

    public float getCurrent() {
        return current;
    }

    public float getAvgPrice() {
        return avgPrice;
    }

    public float getFloatAmount() {
        return floatAmount;
    }

    public float getFloatRate() {
        return floatRate;
    }
}
