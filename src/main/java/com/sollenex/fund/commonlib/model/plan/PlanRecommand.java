package com.sollenex.fund.commonlib.model.plan;

/**
 * The plan recommended to a newly logged in user.
 */
public class PlanRecommand {
    public String planId;
}
