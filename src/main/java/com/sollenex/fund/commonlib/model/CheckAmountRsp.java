package com.sollenex.fund.commonlib.model;

/**
 * The amount that will really be paid for an order (after a coupon) and the text that explains it.
 */
public class CheckAmountRsp {
    public double real_amount;
    public String pay_desc;
}
