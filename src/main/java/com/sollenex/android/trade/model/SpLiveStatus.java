package com.sollenex.android.trade.model;

/**
 * An entry of a portfolio's live feed: msgType 3 is a long message shown on several lines.
 */
public class SpLiveStatus {
    private com.sollenex.android.community.model.User user;
    private java.util.Date date;
    private String content;
    private int msgType;
    private String totalGain;
    private String symbol;

    public com.sollenex.android.community.model.User getUser() {
        return user;
    }

    public java.util.Date getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getTotalGain() {
        return totalGain;
    }

    public String getSymbol() {
        return symbol;
    }
}
