package com.sollenex.android.trade.model;

/**
 * The read and write tokens a broker issued for one account, and when they were made.
 */
public class BrokerAccountToken {
    private String aid;
    private String readToken;
    private String writeToken;
    private java.util.Date createTime;

    public String getAid() {
        return aid;
    }

    public String getReadToken() {
        return readToken;
    }

    public String getWriteToken() {
        return writeToken;
    }

    public java.util.Date getCreateTime() {
        return createTime;
    }
}
