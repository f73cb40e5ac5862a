package com.sollenex.fund.commonlib.model;

/**
 * Query and confirm dates of buying and selling a fund, in epoch milliseconds (0 when unknown).
 */
public class TradeTimeRsp {
    public long buy_query_date;
    public long buy_confirm_date;
    public long sale_query_date;
    public long sale_confirm_date;
}
