package com.sollenex.fund.commonlib.model.trade;

import java.util.List;

/**
 * Explanation of how an estimated redemption amount is worked out.
 */
public class SaleCalculateTip {
    private String title;
    private List<String> desc;

    public String getTitle() {
        return title;
    }

    public List<String> getDesc() {
        return desc;
    }
}
