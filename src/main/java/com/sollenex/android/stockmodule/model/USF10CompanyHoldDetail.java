/*
 * Holds a Gson-parsed list of holdings together with a string ed. Each ItemsBean names a holder
 * and carries a held amount and two ratios. Field names use the JSON's snake_case keys directly,
 * so under Gson's default naming policy no @SerializedName is needed.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class USF10CompanyHoldDetail {

    /**
     * ed is kept as a raw string, and nothing in this class parses it.
     */
    @Expose
    private String ed;
    @Expose
    private List<ItemsBean> items;

    public String getEd() {
        return ed;
    }

    public void setEd(String ed) {
        this.ed = ed;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * This class is static, so Gson can create items without an instance of the outer class. Each
     * Double field stays null when its key is missing from an item.
     */
    public static class ItemsBean {
        @Expose
        private Double held_num;
        @Expose
        private Double to_total_shares_ratio;
        @Expose
        private String org_holder;
        @Expose
        private Double chg_ratio;

        public Double getHeld_num() {
            return held_num;
        }

        public void setHeld_num(Double held_num) {
            this.held_num = held_num;
        }

        public Double getTo_total_shares_ratio() {
            return to_total_shares_ratio;
        }

        public void setTo_total_shares_ratio(Double to_total_shares_ratio) {
            this.to_total_shares_ratio = to_total_shares_ratio;
        }

        public String getOrg_holder() {
            return org_holder;
        }

        public void setOrg_holder(String org_holder) {
            this.org_holder = org_holder;
        }

        public Double getChg_ratio() {
            return chg_ratio;
        }

        public void setChg_ratio(Double chg_ratio) {
            this.chg_ratio = chg_ratio;
        }
    }
}
