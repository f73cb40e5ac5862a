/*
 * A read-only line of an account statement with no setters, so every value comes from the data it
 * is built from. It holds the security name, the business and action names, a currency, the
 * occurred and post balances, the commission fees and a timestamp.
 */
package com.sollenex.android.trade.model;

/**
 * A line of the account statement (对账单).
 */
public class TradeStatement {
    private String sname;
    private String bizName;
    private String action;
    private String costPriceCurrency;
    private double occurBalance;
    private double commissionFees;
    private double postBalance;
    private long timestamp;

    public String getSname() {
        return sname;
    }

    public String getBizName() {
        return bizName;
    }

    public String getAction() {
        return action;
    }

    public String getCostPriceCurrency() {
        return costPriceCurrency;
    }

    public double getOccurBalance() {
        return occurBalance;
    }

    public double getCommissionFees() {
        return commissionFees;
    }

    public double getPostBalance() {
        return postBalance;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
