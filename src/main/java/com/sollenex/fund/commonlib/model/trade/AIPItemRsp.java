/*
 * Public-field holder for one execution; dates are text except next_execute_date_ts, a long, and
 * the amounts and volume are doubles that read 0 when unset.
 */
package com.sollenex.fund.commonlib.model.trade;

/**
 * One execution of an automatic investment or reservation.
 */
public class AIPItemRsp {
    public String invest_id;
    public String invest_type;
    public String invest_date;
    public double invest_amount;
    public double invest_volume;
    public double amount;
    public String status;
    public String status_desc;
    public String plan_code;
    public String plan_name;
    public String order_id;
    public String trade_no;
    public String channel_view;
    public String bankcard_no;
    public String bank_name;
    public long next_execute_date_ts;
}
