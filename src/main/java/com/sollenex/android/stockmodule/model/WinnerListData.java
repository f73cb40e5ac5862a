/*
 * Holds a day's dragon-tiger answer as Gson fills it: the summary counts and totals plus the items
 * list of WinnerListSymbolData. Numbers are primitives, so a missing key reads as 0.
 */
package com.sollenex.android.stockmodule.model;

import java.util.List;

/**
 * The dragon-tiger list of a day (/v5/stock/dc/longhu): the day's summary that WinnerslistActivity
 * shows above its tabs, and its stocks.
 */
public class WinnerListData {
    private long date;
    private String desc;
    private int size;
    private int orgSize;
    private int idleSize;
    private double netBuyTotal;
    private double buyTotal;
    private double sellTotal;
    /**
     * items stays null, not empty, when the answer has no items key. Sorting it uses the sort type
     * shared by WinnerListSymbolData.
     */
    private List<WinnerListSymbolData> items;

    public long getDate() {
        return date;
    }

    public String getDesc() {
        return desc;
    }

    public int getSize() {
        return size;
    }

    public int getOrgSize() {
        return orgSize;
    }

    public int getIdleSize() {
        return idleSize;
    }

    public double getNetBuyTotal() {
        return netBuyTotal;
    }

    public double getBuyTotal() {
        return buyTotal;
    }

    public double getSellTotal() {
        return sellTotal;
    }

    public List<WinnerListSymbolData> getItems() {
        return items;
    }
}
