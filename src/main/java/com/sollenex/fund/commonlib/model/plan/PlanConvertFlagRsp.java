package com.sollenex.fund.commonlib.model.plan;

/**
 * Whether a plan holding may be converted into another plan, the text describing it and a tip
 * shown above the holding (empty when none).
 */
public class PlanConvertFlagRsp {
    public boolean flag;
    public String desc;
    public String tip;
}
