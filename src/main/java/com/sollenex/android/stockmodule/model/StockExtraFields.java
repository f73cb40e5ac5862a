/*
 * Holds one symbol's extra figures as read by Gson; each getter returns its field unchanged and
 * each setter overwrites it, with no computation or conversion.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

/**
 * Gson model of extra quote fields. Field names are the JSON keys: most are snake_case, and
 * roeTtm, incomeCagr and netProfitCagr are read by the shared Gson from roe_ttm, income_cagr and
 * net_profit_cagr.
 * Every value is boxed and stays null when its key is absent.
 */
public class StockExtraFields {

    @Expose
    private String symbol;
    @Expose
    private Double pe_ttm;
    @Expose
    private Double pb;
    @Expose
    private Double dividend_yield;
    @Expose
    private Double ps;
    @Expose
    private Double pe_forecast;
    /**
     * The two share counts are the only Long fields; every other figure is a Double.
     */
    @Expose
    private Long total_shares;
    @Expose
    private Long float_shares;
    @Expose
    private Double capital_net_inflows;
    @Expose
    private Double main_net_inflows;
    /**
     * Seven sibling Double fields, each read from the key of the same name and null independently
     * of the others.
     */
    @Expose
    private Double pt_cy;
    @Expose
    private Double pt5;
    @Expose
    private Double pt10;
    @Expose
    private Double pt20;
    @Expose
    private Double pt60;
    @Expose
    private Double pt120;
    @Expose
    private Double pt250;
    /**
     * Declared Double rather than an integer type, so a caller wanting a whole count must convert
     * it.
     */
    @Expose
    private Double followers;
    @Expose
    private Double pcf;
    @Expose
    private Double accer;
    @Expose
    private Double roeTtm;
    @Expose
    private Double incomeCagr;
    @Expose
    private Double netProfitCagr;

    /**
     * Accessors are camelCase whatever the field's spelling; Gson ignores them and sets fields
     * directly.
     */
    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    /**
     * Returns null rather than 0 when pe_ttm was absent, so check before unboxing into a double;
     * the same holds for every getter in this class.
     */
    public Double getPeTtm() {
        return pe_ttm;
    }

    public void setPeTtm(Double pe_ttm) {
        this.pe_ttm = pe_ttm;
    }

    public Double getPb() {
        return pb;
    }

    public void setPb(Double pb) {
        this.pb = pb;
    }

    public Double getDividendYield() {
        return dividend_yield;
    }

    public void setDividendYield(Double dividend_yield) {
        this.dividend_yield = dividend_yield;
    }

    public Double getPs() {
        return ps;
    }

    public void setPs(Double ps) {
        this.ps = ps;
    }

    public Double getPeForecast() {
        return pe_forecast;
    }

    public void setPeForecast(Double pe_forecast) {
        this.pe_forecast = pe_forecast;
    }

    /**
     * Unboxing a null result here into a long throws NullPointerException.
     */
    public Long getTotalShares() {
        return total_shares;
    }

    public void setTotalShares(Long total_shares) {
        this.total_shares = total_shares;
    }

    public Long getFloatShares() {
        return float_shares;
    }

    public void setFloatShares(Long float_shares) {
        this.float_shares = float_shares;
    }

    public Double getCapitalNetInflows() {
        return capital_net_inflows;
    }

    public void setCapitalNetInflows(Double capital_net_inflows) {
        this.capital_net_inflows = capital_net_inflows;
    }

    public Double getMainNetInflows() {
        return main_net_inflows;
    }

    public void setMainNetInflows(Double main_net_inflows) {
        this.main_net_inflows = main_net_inflows;
    }

    /**
     * Unlike the other accessors, this pair keeps the field's underscore in its name.
     */
    public Double getPt_cy() {
        return pt_cy;
    }

    public void setPt_cy(Double pt_cy) {
        this.pt_cy = pt_cy;
    }

    public Double getPt5() {
        return pt5;
    }

    public void setPt5(Double pt5) {
        this.pt5 = pt5;
    }

    public Double getPt10() {
        return pt10;
    }

    public void setPt10(Double pt10) {
        this.pt10 = pt10;
    }

    public Double getPt20() {
        return pt20;
    }

    public void setPt20(Double pt20) {
        this.pt20 = pt20;
    }

    public Double getPt60() {
        return pt60;
    }

    public void setPt60(Double pt60) {
        this.pt60 = pt60;
    }

    public Double getPt120() {
        return pt120;
    }

    public void setPt120(Double pt120) {
        this.pt120 = pt120;
    }

    public Double getPt250() {
        return pt250;
    }

    public void setPt250(Double pt250) {
        this.pt250 = pt250;
    }

    public Double getFollowers() {
        return followers;
    }

    public void setFollowers(Double followers) {
        this.followers = followers;
    }

    public Double getPcf() {
        return pcf;
    }

    public void setPcf(Double pcf) {
        this.pcf = pcf;
    }

    public Double getAccer() {
        return accer;
    }

    public void setAccer(Double accer) {
        this.accer = accer;
    }

    public Double getRoeTtm() {
        return roeTtm;
    }

    public void setRoeTtm(Double roeTtm) {
        this.roeTtm = roeTtm;
    }

    public Double getIncomeCagr() {
        return incomeCagr;
    }

    public void setIncomeCagr(Double incomeCagr) {
        this.incomeCagr = incomeCagr;
    }

    /**
     * The last of the three fields whose JSON key differs from the field name; the setter stores
     * the value with no scaling.
     */
    public Double getNetProfitCagr() {
        return netProfitCagr;
    }

    public void setNetProfitCagr(Double netProfitCagr) {
        this.netProfitCagr = netProfitCagr;
    }
}
