package com.sollenex.android.stockmodule.model;

/**
 * The dragon-tiger list of a day (/v5/stock/dc/longhu): the day's summary that WinnerslistActivity
 * shows above its tabs (the rows of the list, getItems, wait on WinnerListSymbolData).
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
}
