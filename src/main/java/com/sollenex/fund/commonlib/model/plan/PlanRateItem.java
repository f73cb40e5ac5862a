package com.sollenex.fund.commonlib.model.plan;

/**
 * Confirm days of buying and selling one fund of a plan.
 */
public class PlanRateItem {
    public String fd_code;
    public String fd_name;
    public int buy_confirm_date;
    public int all_buy_days;
    public int sale_confirm_date;
    public int all_sale_days;
}
