/*
 * Holds one fund's sales data as Gson-mapped fields: codes, net values, yields, rank strings and a
 * set of net-value growth rates.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

public class SaleData {
    @Expose
    public String fdCode;
    @Expose
    public String fdName;
    public String fType = "fund";
    @Expose
    public String fdType;
    @Expose
    public String endDate;
    @Expose
    public String unitNav;
    @Expose
    public String navGrowth;
    @Expose
    public String unitAccNav;
    @Expose
    public String annualYield7d;
    @Expose
    public String annualYield30d;
    @Expose
    public String annualGain;
    @Expose
    public String srankBase;
    @Expose
    public String srankL1m;
    @Expose
    public String srankL3m;
    @Expose
    public String srankL6m;
    @Expose
    public String srankLty;
    @Expose
    public String srankL1y;
    @Expose
    public String srankL3y;
    @Expose
    public String srankL5y;
    @Expose
    public String applShares3m;
    @Expose
    public String navGrl2y;
    @Expose
    public String aipGrl1y;
    @Expose
    public String aipGrl2y;
    @Expose
    public String aipGrl5y;
    @Expose
    public String aipGrl3y;
    @Expose
    public long updatedAt;

    /**
     * The growth rates default to NaN, and Gson builds the object with its no-arg constructor, so
     * a key missing from the input stays NaN rather than becoming 0. Callers can test with
     * Double.isNaN, and any arithmetic on a missing rate yields NaN.
     */
    @Expose
    public double navGrbase = Double.NaN;
    @Expose
    public double navGrtd = Double.NaN;
    @Expose
    public double navGrl1w = Double.NaN;
    @Expose
    public double navGrl1m = Double.NaN;
    @Expose
    public double navGrl3m = Double.NaN;
    @Expose
    public double navGrl6m = Double.NaN;
    @Expose
    public double navGrlty = Double.NaN;
    @Expose
    public double navGrl1y = Double.NaN;
    @Expose
    public double navGrl3y = Double.NaN;
    @Expose
    public double navGrl5y = Double.NaN;
}
