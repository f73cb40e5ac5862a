/*
 * Gson holder for one industry row, parallel to HSF10Concept but with "level" in place of
 * "fitting_rank"; the getters and setters only read and write the fields.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HSF10Industry implements Serializable {

    @SerializedName("ind_code")
    @Expose
    private String industryCode;

    /**
     * int and double are primitive, so an absent "level" or "percent" key leaves 0 instead of
     * null.
     */
    @SerializedName("level")
    @Expose
    private int industryLevel;

    @SerializedName("percent")
    @Expose
    private double industryPercent;

    /**
     * The field and accessor spelling is local only; the annotation fixes the JSON key as
     * "ind_name".
     */
    @SerializedName("ind_name")
    @Expose
    private String industrytName;

    public String getIndustrytName() {
        return industrytName;
    }

    public void setIndustrytName(String industrytName) {
        this.industrytName = industrytName;
    }

    public String getIndustryCode() {
        return industryCode;
    }

    public void setIndustryCode(String industryCode) {
        this.industryCode = industryCode;
    }

    public int getIndustryLevel() {
        return industryLevel;
    }

    public void setIndustryLevel(int industryLevel) {
        this.industryLevel = industryLevel;
    }

    public double getIndustryPercent() {
        return industryPercent;
    }

    public void setIndustryPercent(double industryPercent) {
        this.industryPercent = industryPercent;
    }

}
