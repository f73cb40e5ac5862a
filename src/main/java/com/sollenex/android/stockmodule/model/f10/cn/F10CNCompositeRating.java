/*
 * Gson model of an analyst rating summary. It holds a rating string, a statistic month value, five
 * counts split by rating kind, and a separate total count. Every count is a primitive int, and the
 * JSON keys are the field names.
 */
package com.sollenex.android.stockmodule.model.f10.cn;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class F10CNCompositeRating implements Serializable {

    /**
     * Kept as the raw string from the JSON. Nothing here maps it to the counts below.
     */
    @Expose
    private String compositeRating;

    @Expose
    private int statisticMonth;

    /**
     * Each count field is a primitive int, so a missing key reads as 0. That makes a missing count
     * look the same as zero agencies.
     */
    @Expose
    private int buyAgencyNum;

    @Expose
    private int increaseAgencyNum;


    @Expose
    private int neutralAgencyNum;

    @Expose
    private int reduceAgencyNum;

    @Expose
    private int sellAgencyNum;

    /**
     * The total is stored on its own, not computed from the other counts. Nothing checks that it
     * matches them: with buy 3, increase 2, neutral 1, reduce 0 and sell 0 the sum is 6, but this
     * field keeps whatever value the JSON sent.
     */
    @Expose
    private int ratingAgencyNum;

    public String getCompositeRating() {
        return compositeRating;
    }

    public void setCompositeRating(String compositeRating) {
        this.compositeRating = compositeRating;
    }

    public int getStatisticMonth() {
        return statisticMonth;
    }

    public void setStatisticMonth(int statisticMonth) {
        this.statisticMonth = statisticMonth;
    }

    public int getBuyAgencyNum() {
        return buyAgencyNum;
    }

    public void setBuyAgencyNum(int buyAgencyNum) {
        this.buyAgencyNum = buyAgencyNum;
    }

    public int getIncreaseAgencyNum() {
        return increaseAgencyNum;
    }

    public void setIncreaseAgencyNum(int increaseAgencyNum) {
        this.increaseAgencyNum = increaseAgencyNum;
    }

    public int getNeutralAgencyNum() {
        return neutralAgencyNum;
    }

    public void setNeutralAgencyNum(int neutralAgencyNum) {
        this.neutralAgencyNum = neutralAgencyNum;
    }

    public int getReduceAgencyNum() {
        return reduceAgencyNum;
    }

    public void setReduceAgencyNum(int reduceAgencyNum) {
        this.reduceAgencyNum = reduceAgencyNum;
    }

    public int getSellAgencyNum() {
        return sellAgencyNum;
    }

    public void setSellAgencyNum(int sellAgencyNum) {
        this.sellAgencyNum = sellAgencyNum;
    }

    public int getRatingAgencyNum() {
        return ratingAgencyNum;
    }

    public void setRatingAgencyNum(int ratingAgencyNum) {
        this.ratingAgencyNum = ratingAgencyNum;
    }
}
