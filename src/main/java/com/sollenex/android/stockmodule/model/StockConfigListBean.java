package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The stock feature config (/v5/stock/config/list), kept as JSON in the stock storage: which
 * stocks have level 2, its ad and the full-screen order book.
 */
public class StockConfigListBean {

    @SerializedName("l2_support")
    public DateEntry l2Support;
    @SerializedName("l2_ad")
    public DateEntry l2Ad;
    @SerializedName("l2_fspankou")
    public DateEntry l2Fspankou;

    /** an entry matches a stock by type, exchange and sub type; a list left out matches all */
    public static class DateEntry {
        public List<Integer> type;
        public List<String> exchange;
        @SerializedName("sub_type")
        public List<String> subType;
        public String text;
        public String url;
    }
}
