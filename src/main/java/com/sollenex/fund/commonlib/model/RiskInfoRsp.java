package com.sollenex.fund.commonlib.model;

/**
 * The user's risk assessment: done or not, expired or not, and its message.
 */
public class RiskInfoRsp {
    public boolean if_risk;
    public boolean if_expired;
    public String risk_msg;
}
