/*
 * Gson holder for one shareholder row: holder name, held count, held ratio and change, read from
 * holder_name, held_num, held_ratio and chg and exposed through plain getters and setters.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HSF10ShareHolderItem implements Serializable {

    @SerializedName("holder_name")
    @Expose
    private String holderName;

    /**
     * Long here, but a primitive long in HSF10ShareHolderModel.Total and Quit for the same
     * "held_num" key, so only this class reports a missing count as null.
     */
    @SerializedName("held_num")
    @Expose
    private Long holderNumber;

    @SerializedName("held_ratio")
    @Expose
    private Double holderRatio;

    @SerializedName("chg")
    @Expose
    private Double holderChg;

    public String getHolderName() {
        return holderName;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public Long getHolderNumber() {
        return holderNumber;
    }

    public void setHolderNumber(Long holderNumber) {
        this.holderNumber = holderNumber;
    }

    public Double getHolderRatio() {
        return holderRatio;
    }

    public void setHolderRatio(Double holderRatio) {
        this.holderRatio = holderRatio;
    }

    public Double getHolderChg() {
        return holderChg;
    }

    public void setHolderChg(Double holderChg) {
        this.holderChg = holderChg;
    }
}
