package com.sollenex.android.trade.model;

/**
 * The deals of a cleared position in one month (monthDate "yyyy-MM").
 */
public class ClearedPositionStatementMonthGroup {
    private String monthDate;
    private java.util.List<ClearedPositionStatement> transactions;

    public String getMonthDate() {
        return monthDate;
    }

    public java.util.List<ClearedPositionStatement> getTransactions() {
        return transactions;
    }
}
