package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;

/**
 * One hot search of the search page: the stock's name (key), where a tap leads (target, a stock
 * link whose second path segment is the symbol) and its price and change.
 */
public class SearchHots {

    @Expose
    private String key;
    @Expose
    private String target;
    @Expose
    private double current;
    @Expose
    private double percent;

    public String getKey() {
        return key;
    }

    public String getTarget() {
        return target;
    }

    public double getCurrent() {
        return current;
    }

    public double getPercent() {
        return percent;
    }
}
