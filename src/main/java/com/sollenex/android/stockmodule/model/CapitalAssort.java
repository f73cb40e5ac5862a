/*
 * Serializable Gson data holder for one timestamped snapshot of buy and sell amounts in Large,
 * Medium and Small bands, plus a total for each side.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 资金分布/流入
 */
public class CapitalAssort implements Serializable{

    /**
     * Primitive fields default to 0 when parsed JSON lacks them, so an absent value cannot be told
     * apart from a real zero.
     */
    @Expose
    private long timestamp;

    @Expose
    private double sellLarge;

    @Expose
    private double sellMedium;

    /**
     * Totals are stored as given; nothing here checks them against the three bands on the same
     * side.
     */
    @Expose
    private double sellTotal;

    @Expose
    private double sellSmall;

    @Expose
    private double buyLarge;

    @Expose
    private double buyMedium;

    @Expose
    private double buyTotal;

    @Expose
    private double buySmall;

    /**
     * Getters and setters copy values straight through with no validation or rounding.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getSellLarge() {
        return sellLarge;
    }

    public void setSellLarge(double sellLarge) {
        this.sellLarge = sellLarge;
    }

    public double getSellMedium() {
        return sellMedium;
    }

    public void setSellMedium(double sellMedium) {
        this.sellMedium = sellMedium;
    }

    public double getSellSmall() {
        return sellSmall;
    }

    public void setSellSmall(double sellSmall) {
        this.sellSmall = sellSmall;
    }

    public double getBuyLarge() {
        return buyLarge;
    }

    public void setBuyLarge(double buyLarge) {
        this.buyLarge = buyLarge;
    }

    public double getBuyMedium() {
        return buyMedium;
    }

    public void setBuyMedium(double buyMedium) {
        this.buyMedium = buyMedium;
    }

    public double getBuySmall() {
        return buySmall;
    }

    public void setBuySmall(double buySmall) {
        this.buySmall = buySmall;
    }

    public double getSellTotal() {
        return sellTotal;
    }

    public void setSellTotal(double sellTotal) {
        this.sellTotal = sellTotal;
    }

    public double getBuyTotal() {
        return buyTotal;
    }

    public void setBuyTotal(double buyTotal) {
        this.buyTotal = buyTotal;
    }

    /**
     * Prints all nine fields; the sell side follows declaration order, but buyTotal is printed
     * after buySmall although it is declared before it.
     */
    @Override
    public String toString() {
        return "CapitalAssort{" +
                "timestamp=" + timestamp +
                ", sellLarge=" + sellLarge +
                ", sellMedium=" + sellMedium +
                ", sellTotal=" + sellTotal +
                ", sellSmall=" + sellSmall +
                ", buyLarge=" + buyLarge +
                ", buyMedium=" + buyMedium +
                ", buySmall=" + buySmall +
                ", buyTotal=" + buyTotal +
                '}';
    }
}
