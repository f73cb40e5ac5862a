package com.sollenex.fund.commonlib.model.pe;

/**
 * Whether the user has an unfinished private fund order: its buy status, the order id, and the
 * reserved investment when there is one.
 */
public class PeUnfinishedOrderRsp {
    public int status;
    public String orderId;
    public boolean ifOpen;
    public boolean reserveStatus;
    public ReserveData reserveData;

    public static class ReserveData {
        public double amount;
        public String investId;
        public String channelView;
    }
}
