/*
 * Holds one deal of a cleared position as read-only fields. Price, amount and commission are
 * strings, quantity and trade date are longs, and a numeric type sets the deal's kind.
 */
package com.sollenex.android.trade.model;

/**
 * One deal of a cleared position; type tells buy, sell and the other business kinds apart.
 */
public class ClearedPositionStatement {
    private String bizName;
    private String matchedPrice;
    /**
     * Quantity is a whole number held in a long, while price and amount stay strings and are shown
     * as received.
     */
    private long matchedQuantity;
    private String matchedAmount;
    private String commission;
    private long tradeDate;
    private String remindContent;
    private int type;

    public String getBizName() {
        return bizName;
    }

    public String getMatchedPrice() {
        return matchedPrice;
    }

    public long getMatchedQuantity() {
        return matchedQuantity;
    }

    public String getMatchedAmount() {
        return matchedAmount;
    }

    public String getCommission() {
        return commission;
    }

    public long getTradeDate() {
        return tradeDate;
    }

    public String getRemindContent() {
        return remindContent;
    }

    public int getType() {
        return type;
    }
}
