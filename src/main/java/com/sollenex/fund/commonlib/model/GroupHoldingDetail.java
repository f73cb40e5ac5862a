/*
 * Gson target for a holding-detail response: per-fund items with a type, share percent and total
 * gain rate, plus indicator entries, each with a title and lines of text. @SerializedName binds
 * the snake_case JSON keys to the camelCase fields.
 */
package com.sollenex.fund.commonlib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 个人财富 —— 持仓明细
 */
public class GroupHoldingDetail {
    @SerializedName("items")
    public List<Item> items;

    @SerializedName("indicator_docs")
    public List<IndicatorDocs> indicatorDocs;


    public static class Item {
        @SerializedName("fd_code")
        public String fdCode;
        @SerializedName("fd_name")
        public String fdName;
        @SerializedName("type")
        public String type;
        @SerializedName("type_desc")
        public String typeDesc;
        /**
         * percent and totalGainRate are primitive doubles, so a missing key yields 0.0.
         */
        @SerializedName("percent")
        public double percent;
        @SerializedName("total_gain_rate")
        public double totalGainRate;
    }

    public static class IndicatorDocs {
        @SerializedName("type")
        public String type;
        @SerializedName("title")
        public String title;
        @SerializedName("docs")
        public List<String> docs;
    }


}
