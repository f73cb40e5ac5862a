/*
 * Gson-mapped margin trading series: a list of items plus an index name and inclusion date, with
 * each item holding balances, buy amounts, percentages and the index close for one td_date. Both
 * classes implement Serializable, and every field is boxed or a reference, so any value absent
 * from the JSON stays null.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FundMarginTradingBean implements Serializable {

    @Expose
    @SerializedName("items")
    public ArrayList<FundMarginTradingItem> marginTradingItemList;
    @Expose
    public String index_name;
    @Expose
    public Long inclusion_date;

    public static class FundMarginTradingItem implements Serializable {

        @Expose
        public Double margin_trading_buy_amt;
        @Expose
        public Double margin_trading_amt_balance;
        @Expose
        public Double short_selling_amt_balance;
        @Expose
        public Double margin_trading_balance;
        @Expose
        public Double index_close;
        @Expose
        public Long td_date;
        @Expose
        public Double margin_trading_net_buy_amt;
        @Expose
        public Double margin_trading_buy_amt_percent;
        @Expose
        public Double margin_trading_net_buy_amt_percent;
        @Expose
        public Double index_percent;
        @Expose
        public Double margin_trading_amt_balance_percent;

    }
}
