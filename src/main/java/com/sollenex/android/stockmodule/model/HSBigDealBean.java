/*
 * Holds the day's summary figures and the list of trades, each trade a nested object. Both levels
 * expose getters only, so nothing in the class sets a value and the fields come from
 * deserialization. Every number is a boxed Double, so a key the server leaves out reads null, and
 * callers must check before unboxing.
 */
package com.sollenex.android.stockmodule.model;

import java.util.ArrayList;

/**
 * The block trades of the A-share market on one day (/v5/stock/hq/blocktrans): the day's totals
 * and the trades.
 */
public class HSBigDealBean {

    /**
     * Snake_case names with no key annotation; under Gson's default naming the field name itself
     * is the JSON key, so a rename would stop the field from being filled.
     */
    private Double total_amount;
    private Double amount_percent;
    private Double avg_premium;
    private ArrayList<ItemsBean> items;

    public Double getTotal_amount() {
        return total_amount;
    }

    public Double getAmount_percent() {
        return amount_percent;
    }

    public Double getAvg_premium() {
        return avg_premium;
    }

    public ArrayList<ItemsBean> getItems() {
        return items;
    }

    /** one block trade: the stock, price, amount, premium and the two branches */
    public static class ItemsBean {
        private String symbol;
        private String name;
        private Double trans_price;
        private Double close;
        private Double amount;
        private Double premium;
        private Double tick_size;
        /**
         * The getters use camelCase, but the fields keep the JSON spelling, so only the field
         * names matter for mapping.
         */
        private String buy_branch_name;
        private String sell_branch_name;

        public String getSymbol() {
            return symbol;
        }

        public String getName() {
            return name;
        }

        public Double getTrans_price() {
            return trans_price;
        }

        public Double getClose() {
            return close;
        }

        public Double getAmount() {
            return amount;
        }

        public Double getPremium() {
            return premium;
        }

        public Double getTick_size() {
            return tick_size;
        }

        public String getBuyBranchName() {
            return buy_branch_name;
        }

        public String getSellBranchName() {
            return sell_branch_name;
        }
    }
}
