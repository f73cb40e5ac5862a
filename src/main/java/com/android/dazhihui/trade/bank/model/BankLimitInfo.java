package com.android.dazhihui.trade.bank.model;

/**
 * The transfer-out limits of one bank, filled by BankLimitMgr.parseJson.
 */
public class BankLimitInfo {
    public String oneLimitOut;
    public String preLimitOut;
}
