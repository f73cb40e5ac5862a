/*
 * Holds one GGT turnover row for a symbol: name, percent, market value, net inflow, net deal
 * shares and float shares ratio, plus region-prefixed counterparts of percent, net inflow, net
 * deal shares and float shares ratio. Every numeric field is boxed, so any value absent from the
 * JSON stays null and the getters return null rather than 0. GGTTurnoverVolumePack carries a list
 * of these rows.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

/**
 * The shared Gson reads each camelCase field from its snake_case key (marketValue from
 * market_value, the key the GGT lists sort by). Renaming a field breaks parsing.
 */
public class GGTTurnoverVolume {

    /**
     * The explicit null only restates the Java default for a String field; it is not a fallback
     * value.
     */
    @Expose
    private String symbol = null;
    @Expose
    private String name = null;
    @Expose
    private Double percent;
    @Expose
    private Double marketValue;
    @Expose
    private Double netInflow;
    /**
     * Long, not Double: Gson fails the whole parse when this key holds a fractional number.
     */
    @Expose
    private Long netDealShares;
    @Expose
    private Double floatSharesRatio;
    @Expose
    private Double regionPercent;
    @Expose
    private Double regionNetInflow;
    /**
     * Same Long rule as netDealShares.
     */
    @Expose
    private Long regionNetDealShares;
    @Expose
    private Double regionFloatSharesRatio;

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


    public Double getPercent() {
        return percent;
    }

    public void setPercent(Double percent) {
        this.percent = percent;
    }

    /**
     * Nullable, so any sort or comparison on market value must handle null first.
     */
    public Double getMarketValue() {
        return marketValue;
    }

    public void setMarketValue(Double marketValue) {
        this.marketValue = marketValue;
    }

    public Double getNetInflow() {
        return netInflow;
    }

    public void setNetInflow(Double netInflow) {
        this.netInflow = netInflow;
    }

    /**
     * Unboxing the result to long throws NullPointerException when the value was absent.
     */
    public Long getNetDealShares() {
        return netDealShares;
    }

    public void setNetDealShares(Long netDealShares) {
        this.netDealShares = netDealShares;
    }

    public Double getFloatSharesRatio() {
        return floatSharesRatio;
    }

    public void setFloatSharesRatio(Double floatSharesRatio) {
        this.floatSharesRatio = floatSharesRatio;
    }

    public Double getRegionPercent() {
        return regionPercent;
    }

    public void setRegionPercent(Double regionPercent) {
        this.regionPercent = regionPercent;
    }

    public Double getRegionNetInflow() {
        return regionNetInflow;
    }

    public void setRegionNetInflow(Double regionNetInflow) {
        this.regionNetInflow = regionNetInflow;
    }

    public Long getRegionNetDealShares() {
        return regionNetDealShares;
    }

    public void setRegionNetDealShares(Long regionNetDealShares) {
        this.regionNetDealShares = regionNetDealShares;
    }

    public Double getRegionFloatSharesRatio() {
        return regionFloatSharesRatio;
    }

    public void setRegionFloatSharesRatio(Double regionFloatSharesRatio) {
        this.regionFloatSharesRatio = regionFloatSharesRatio;
    }


}
