package com.sollenex.fund.commonlib.model.plan;

/**
 * One fund conversion of a plan: what was sold, what was bought and its status.
 */
public class PlanTransformFundRsp {
    public String transactionId;
    public String fdName;
    public String targetFdName;
    public String createdAt;
    public double volume;
    public double targetVolume;
    public String status;
    public String statusDesc;
}
