package com.sollenex.fund.commonlib.model.trade;

/**
 * A fund for which the user holds a coupon.
 */
public class CouponRsp {
    public String fd_code;
}
