/*
 * Holds one new-stock offering as Gson reads it: a name, a symbol, an issue price range, a
 * lotwinAmount and an application end date stored as a long.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

/**
 * < br> 新股码
 */

public class NewStock {

    @Expose
    private double lotwinAmount;
    @Expose
    private String name;
    @Expose
    private String symbol;
    /**
     * The range runs from isspriceMin to isspriceMax; both are primitives, so keys missing from
     * the JSON read as 0.
     */
    @Expose
    private double isspriceMin;
    @Expose
    private double isspriceMax;
    /**
     * Kept as a raw long with no conversion here; 0 when the key is absent.
     */
    @Expose
    private long applyEndDate;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getIsspriceMin() {
        return isspriceMin;
    }

    public void setIsspriceMin(double isspriceMin) {
        this.isspriceMin = isspriceMin;
    }

    public double getIsspriceMax() {
        return isspriceMax;
    }

    public void setIsspriceMax(double isspriceMax) {
        this.isspriceMax = isspriceMax;
    }

    public double getLotwinAmount() {
        return lotwinAmount;
    }

    public void setLotwinAmount(double lotwinAmount) {
        this.lotwinAmount = lotwinAmount;
    }

    public long getApplyEndDate() {
        return applyEndDate;
    }

    public void setApplyEndDate(long applyEndDate) {
        this.applyEndDate = applyEndDate;
    }
}
