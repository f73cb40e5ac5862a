/*
 * Plain public-field holder for one order row, with its fields named as the reply's JSON keys.
 */
package com.sollenex.fund.commonlib.model;

/**
 * One order in the user's order lists.
 */
public class TradeDetailItem {
    public String order_id;
    public String ttype;
    public String title;
    public String action;
    public String action_desc;
    public double volume;
    public double amount;
    public String status;
    public String status_desc;
    public String status_desc_color;
    /**
     * This is a primitive long, so it reads 0 when the reply omits it.
     */
    public long created_at;
}
