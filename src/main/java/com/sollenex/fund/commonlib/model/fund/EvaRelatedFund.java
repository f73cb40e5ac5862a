/*
 * Carries one related-fund row parsed from JSON. Each private field is bound to the key in its
 * @SerializedName, and Gson fills it through reflection rather than through the setters. Every
 * value, including the period returns, rate and scale, is kept as a String, so callers parse
 * numbers themselves; a key absent from the JSON leaves its field null. @Expose matters only to a
 * Gson instance built to exclude unmarked fields, and every field here carries it, so all fields
 * are read and written either way.
 */
package com.sollenex.fund.commonlib.model.fund;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EvaRelatedFund {
    @SerializedName("fd_code")
    @Expose
    private String fdCode;
    @SerializedName("fd_name")
    @Expose
    private String fdName;
    @SerializedName("tag")
    @Expose
    private String tag;
    /**
     * Kept as text exactly as received, with no parsing or range check here, so a malformed value
     * only shows up where a caller converts it.
     */
    @SerializedName("alpha_of_half_year")
    @Expose
    private String alphaOfHalfYear;
    @SerializedName("rate")
    @Expose
    private String rate;
    @SerializedName("scale")
    @Expose
    private String scale;
    @SerializedName("half_year")
    @Expose
    private String halfYear;
    @SerializedName("one_year")
    @Expose
    private String oneYear;
    @SerializedName("three_year")
    @Expose
    private String threeYear;
    @SerializedName("five_year")
    @Expose
    private String fiveYear;
    @SerializedName("this_year")
    @Expose
    private String thisYear;
    @SerializedName("since_found")
    @Expose
    private String sinceFound;
    /**
     * Stored as received; nothing here checks that the text forms a usable link.
     */
    @SerializedName("link_url")
    @Expose
    private String linkUrl;

    /**
     * The accessors pass values straight through with no copying or validation, so a setter stores
     * null or an empty string unchanged.
     */
    public String getFdCode() {
        return fdCode;
    }

    public void setFdCode(String fdCode) {
        this.fdCode = fdCode;
    }

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getAlphaOfHalfYear() {
        return alphaOfHalfYear;
    }

    public void setAlphaOfHalfYear(String alphaOfHalfYear) {
        this.alphaOfHalfYear = alphaOfHalfYear;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public String getHalfYear() {
        return halfYear;
    }

    public void setHalfYear(String halfYear) {
        this.halfYear = halfYear;
    }

    public String getOneYear() {
        return oneYear;
    }

    public void setOneYear(String oneYear) {
        this.oneYear = oneYear;
    }

    public String getThreeYear() {
        return threeYear;
    }

    public void setThreeYear(String threeYear) {
        this.threeYear = threeYear;
    }

    public String getFiveYear() {
        return fiveYear;
    }

    public void setFiveYear(String fiveYear) {
        this.fiveYear = fiveYear;
    }

    public String getThisYear() {
        return thisYear;
    }

    public void setThisYear(String thisYear) {
        this.thisYear = thisYear;
    }

    public String getSinceFound() {
        return sinceFound;
    }

    public void setSinceFound(String sinceFound) {
        this.sinceFound = sinceFound;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
