package com.sollenex.fund.commonlib.model;

/**
 * A trade the user may share (the red envelope dialog): its amount and the text shown with it.
 */
public class ShareTrade {
    public double amount;
    public String text;
}
