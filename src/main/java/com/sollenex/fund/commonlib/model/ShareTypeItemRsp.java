/*
 * Plain response row for one fund, with four string code constants declared next to it; nothing in
 * this code ties the constants to a field.
 */
package com.sollenex.fund.commonlib.model;

public class ShareTypeItemRsp {
    public static final String FUND = "0";
    public static final String CASH = "1";
    public static final String FUND_ING = "2";
    public static final String CASH_ING = "3";

    public String fd_code;
    public String fd_name;
    public String message;
    public String dividends_way;
    public String supportType;
    public int unconfirmed_count;
    public int auto_invest_count;
}
