/*
 * Pairs a stock symbol with one tag string; both are mutable through setters so a mapper or a
 * caller can fill them.
 */
package com.sollenex.android.stockmodule.model;

/**
 * The hot-event tag of a stock (/query/v1/hot_event/symbol/tag).
 */
public class HotEventSymbolTag {

    private String symbol;
    private String tag;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
