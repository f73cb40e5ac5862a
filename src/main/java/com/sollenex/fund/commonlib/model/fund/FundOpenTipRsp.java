package com.sollenex.fund.commonlib.model.fund;

import java.util.List;

/**
 * Notices shown when a fund is opened (on its detail page and above its holding): one text per
 * item, in order.
 */
public class FundOpenTipRsp {
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    public static class Item {
        private String tip;

        public String getTip() {
            return tip;
        }
    }
}
