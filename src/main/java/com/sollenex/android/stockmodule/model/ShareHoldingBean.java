/*
 * Wraps the daily rows in a list. Each row extends FundShareBaseBean, so Gson also fills any
 * fields that class declares. Each snake_case key reaches its camelCase field through
 * SerializedName. Every value is boxed, so any column the server leaves out for a day stays null,
 * and callers must check before unboxing.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The daily connect holdings and short positions of a stock (/v5/stock/capital/share_holding).
 */
public class ShareHoldingBean {

    private List<ShareHolding> items;

    public List<ShareHolding> getItems() {
        return items;
    }

    /** one day of holdings */
    public static class ShareHolding extends FundShareBaseBean {
        /**
         * The day of the row, boxed so that a row without a time reads null.
         */
        private Long timestamp;
        @SerializedName("share_holding")
        private Double shareHolding;
        private Double percent;
        private Double close;
        @SerializedName("float_shares_ratio")
        private Double floatSharesRatio;
        @SerializedName("net_deal_shares")
        private Double netDealShares;
        /**
         * Share counts are Long while amounts and ratios are Double; Gson rejects a fractional
         * JSON number for a Long field with a parse error.
         */
        private Long volume;
        /**
         * The three ssales keys describe the day's short sales: volume, amount and volume ratio.
         */
        @SerializedName("ssales_vol")
        private Long ssalesVol;
        @SerializedName("ssales_amt")
        private Double ssalesAmt;
        @SerializedName("ssales_vol_ratio")
        private Double ssalesVolRatio;
        /**
         * The four short_position keys give the open short position's volume, amount, average and
         * ratio.
         */
        @SerializedName("short_position_vol")
        private Long shortPositionVol;
        @SerializedName("short_position_amt")
        private Double shortPositionAmt;
        @SerializedName("short_position_avg")
        private Double shortPositionAvg;
        @SerializedName("short_position_ratio")
        private Double shortPositionRatio;

        /**
         * Each getter returns the boxed value as stored, so any of them can be null.
         */
        public Long getTimestamp() { return timestamp; }
        public Double getShareHolding() { return shareHolding; }
        public Double getPercent() { return percent; }
        public Double getClose() { return close; }
        public Double getFloatSharesRatio() { return floatSharesRatio; }
        public Double getNetDealShares() { return netDealShares; }
        public Long getVolume() { return volume; }
        public Long getSsalesVol() { return ssalesVol; }
        public Double getSsalesAmt() { return ssalesAmt; }
        public Double getSsalesVolRatio() { return ssalesVolRatio; }
        public Long getShortPositionVol() { return shortPositionVol; }
        public Double getShortPositionAmt() { return shortPositionAmt; }
        public Double getShortPositionAvg() { return shortPositionAvg; }
        public Double getShortPositionRatio() { return shortPositionRatio; }
    }
}
