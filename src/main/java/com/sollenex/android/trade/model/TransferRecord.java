package com.sollenex.android.trade.model;

/**
 * A bank transfer (银证转账) record; transDirection is "TRANSFER_IN" or out, entrustStatus "0" while pending. pos is the paging cursor.
 */
public class TransferRecord {
    private String ctime;
    private String transName;
    private String transDirection;
    private double occurBalance;
    private String entrustStatus;
    private String entrustName;
    private String pos;

    public String getCtime() {
        return ctime;
    }

    public String getTransName() {
        return transName;
    }

    public String getTransDirection() {
        return transDirection;
    }

    public double getOccurBalance() {
        return occurBalance;
    }

    public String getEntrustStatus() {
        return entrustStatus;
    }

    public String getEntrustName() {
        return entrustName;
    }

    public String getPos() {
        return pos;
    }
}
