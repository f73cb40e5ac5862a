package com.sollenex.fund.commonlib.model;

/**
 * One order of an automatic investment plan, as listed in the plan's trade detail items.
 */
public class AIPPlanItemRsp {
    public String order_id;
    public String ttype;
    public String fd_name;
    public String action_desc;
    public double amount;
    public String status_desc;
    public long created_at;
}
