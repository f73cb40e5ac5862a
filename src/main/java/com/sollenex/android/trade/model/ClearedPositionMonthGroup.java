package com.sollenex.android.trade.model;

/**
 * 清仓记录 of one month (monthDate "yyyy-MM") with the month's total profit.
 */
public class ClearedPositionMonthGroup {
    private String monthDate;
    private double totalAmount;
    private java.util.List<ClearedPosition> clearances;

    public String getMonthDate() {
        return monthDate;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public java.util.List<ClearedPosition> getClearances() {
        return clearances;
    }
}
