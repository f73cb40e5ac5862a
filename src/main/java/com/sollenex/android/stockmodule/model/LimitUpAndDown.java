/*
 * Models a tagged list of price-limit statistics as Gson reads them from JSON: a tag plus an items
 * list in which each item holds counts, two percentages and a timestamp. Fields are public with no
 * accessors, and every value is boxed, so absent keys stay null.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LimitUpAndDown {

    @Expose
    public String tag;
    @Expose
    @SerializedName("items")
    public List<LimitUpAndDownItem> itemList;

    /**
     * Static so Gson can build items without an enclosing LimitUpAndDown instance.
     */
    public static class LimitUpAndDownItem {
        @Expose
        @SerializedName("fade_limit_up_count")
        public Double fadeLimitUpCount;
        @Expose
        @SerializedName("limit_down_count")
        public Double limitDownCount;
        @Expose
        @SerializedName("limit_up_count")
        public Double limitUpCount;
        @Expose
        @SerializedName("once_limit_up_count")
        public Double onceLimitUpCount;
        @Expose
        @SerializedName("once_limit_down_count")
        public Double onceLimitDownCount;
        @Expose
        @SerializedName("last_up_percent")
        public Double lastUpPercent;
        @Expose
        public Long  timestamp;
        @Expose
        @SerializedName("sh_percent")
        public Double  shPercent;

    }

}
