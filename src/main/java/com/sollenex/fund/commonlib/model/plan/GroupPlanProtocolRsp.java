package com.sollenex.fund.commonlib.model.plan;

/**
 * Protocol that a group plan asks the user to accept: whether there is one, its title and text.
 */
public class GroupPlanProtocolRsp {
    public boolean flag;
    public String title;
    public String content;
}
