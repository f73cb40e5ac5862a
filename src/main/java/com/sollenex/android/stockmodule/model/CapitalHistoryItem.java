package com.sollenex.android.stockmodule.model;

/**
 * One trading day of a stock's capital flow history: the close and change of the day, the net
 * inflow in all and by order size (extra large, large, medium, small).
 */
public class CapitalHistoryItem {
    private long timestamp;
    private double close;
    private double percent;
    private double amount;
    private double xlarge;
    private double large;
    private double medium;
    private double small;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getClose() {
        return close;
    }

    public void setClose(double close) {
        this.close = close;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getXlarge() {
        return xlarge;
    }

    public void setXlarge(double xlarge) {
        this.xlarge = xlarge;
    }

    public double getLarge() {
        return large;
    }

    public void setLarge(double large) {
        this.large = large;
    }

    public double getMedium() {
        return medium;
    }

    public void setMedium(double medium) {
        this.medium = medium;
    }

    public double getSmall() {
        return small;
    }

    public void setSmall(double small) {
        this.small = small;
    }
}
