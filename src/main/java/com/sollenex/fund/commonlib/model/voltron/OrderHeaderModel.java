package com.sollenex.fund.commonlib.model.voltron;

/**
 * Head of an order view: amount text with a title and a subtitle, read from JSON.
 */
public class OrderHeaderModel {
    public String amount;
    public String title;
    public String subtitle;
}
