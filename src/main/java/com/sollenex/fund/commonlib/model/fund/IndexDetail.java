/*
 * Quote figures are boxed Doubles rather than primitives, which is what lets an omitted value stay
 * null instead of reading 0; fields are private and read only through getters.
 */
package com.sollenex.fund.commonlib.model.fund;

import com.google.gson.annotations.SerializedName;

/**
 * An index's quote for its detail page header: price, change, range, volume, amount and its
 * description. Missing values stay null and show as "--".
 */
public class IndexDetail {
    @SerializedName("current")
    private Double current;
    @SerializedName("chg")
    private Double chg;
    @SerializedName("percent")
    private Double percent;
    @SerializedName("high")
    private Double high;
    @SerializedName("low")
    private Double low;
    @SerializedName("open")
    private Double open;
    @SerializedName("last_close")
    private Double last_close;
    @SerializedName("volume")
    private Double volume;
    @SerializedName("amount")
    private Double amount;
    @SerializedName("desc")
    private String desc;

    /**
     * Getters return the boxed value, so unboxing a null one, for example in arithmetic, throws
     * NullPointerException.
     */
    public Double getCurrent() {
        return current;
    }

    public Double getChg() {
        return chg;
    }

    public Double getPercent() {
        return percent;
    }

    public Double getHigh() {
        return high;
    }

    public Double getLow() {
        return low;
    }

    public Double getOpen() {
        return open;
    }

    public Double getLast_close() {
        return last_close;
    }

    public Double getVolume() {
        return volume;
    }

    public Double getAmount() {
        return amount;
    }

    public String getDesc() {
        return desc;
    }
}
