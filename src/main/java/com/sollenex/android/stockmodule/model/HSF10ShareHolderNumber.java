/*
 * Gson holder for one dated row of holder-count statistics: a timestamp, a holder count, a price,
 * and figures for change, per-float, per-amount and top-holder ratios. Every field is private and
 * boxed, so any key missing from the JSON comes back null from its getter, and callers must check
 * before unboxing. The getters and setters only read and write the fields; Gson sets them by
 * reflection without calling the setters.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HSF10ShareHolderNumber implements Serializable {

    @SerializedName("timestamp")
    @Expose
    private Long timestamp;

    /**
     * The JSON key is "ashare_holder", not holderNumber; renaming the field keeps the binding, but
     * editing the annotation changes which key is read.
     */
    @SerializedName("ashare_holder")
    @Expose
    private Long holderNumber;

    /**
     * Bound to "price"; the holder prefix exists only in the Java name.
     */
    @SerializedName("price")
    @Expose
    private Double holderPrice;

    @SerializedName("chg")
    @Expose
    private Double holderChg;

    @SerializedName("per_float")
    @Expose
    private Double perFloat;

    /**
     * "per_float_chg" maps to perFloatChg and is separate from the "chg" key above.
     */
    @SerializedName("per_float_chg")
    @Expose
    private Double perFloatChg;

    @SerializedName("per_amount")
    @Expose
    private Double perAmount;

    @SerializedName("top_holder_ratio")
    @Expose
    private Double topHolderRatio;

    @SerializedName("top_float_holder_ratio")
    @Expose
    private Double topFloatHolderRatio;

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getHolderNumber() {
        return holderNumber;
    }

    public void setHolderNumber(Long holderNumber) {
        this.holderNumber = holderNumber;
    }

    public Double getHolderPrice() {
        return holderPrice;
    }

    public void setHolderPrice(Double holderPrice) {
        this.holderPrice = holderPrice;
    }

    public Double getHolderChg() {
        return holderChg;
    }

    public void setHolderChg(Double holderChg) {
        this.holderChg = holderChg;
    }

    public Double getPerFloat() {
        return perFloat;
    }

    public void setPerFloat(Double perFloat) {
        this.perFloat = perFloat;
    }

    public Double getPerFloatChg() {
        return perFloatChg;
    }

    public void setPerFloatChg(Double perFloatChg) {
        this.perFloatChg = perFloatChg;
    }

    public Double getPerAmount() {
        return perAmount;
    }

    public void setPerAmount(Double perAmount) {
        this.perAmount = perAmount;
    }

    public Double getTopHolderRatio() {
        return topHolderRatio;
    }

    public void setTopHolderRatio(Double topHolderRatio) {
        this.topHolderRatio = topHolderRatio;
    }

    public Double getTopFloatHolderRatio() {
        return topFloatHolderRatio;
    }

    public void setTopFloatHolderRatio(Double topFloatHolderRatio) {
        this.topFloatHolderRatio = topFloatHolderRatio;
    }
}
