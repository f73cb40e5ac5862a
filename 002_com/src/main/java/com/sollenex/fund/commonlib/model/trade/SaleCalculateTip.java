package com.sollenex.fund.commonlib.model.trade;

/**
 * Explanation of how an estimated redemption amount is worked out.
 */
public class SaleCalculateTip {
    private String title;
    private String desc;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
