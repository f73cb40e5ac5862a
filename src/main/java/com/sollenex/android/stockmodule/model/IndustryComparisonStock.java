/*
 * Holds one stock's name, symbol and financial figures as read by Gson, plus three fields set in
 * code: comparisonRank, comparisonRatio and isSelf. Every JSON field is a boxed Double or a
 * String, so a missing value reads as null rather than zero. clone gives a shallow copy.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

public class IndustryComparisonStock implements Cloneable{
    @Expose
    private String name;
    @Expose
    private Double basiceps;
    @Expose
    private Double naps;
    @Expose
    private Double peropecashpershare;
    @Expose
    private Double netprofit;
    @Expose
    private Double mainbusiincome;
    @Expose
    private Double totalassets;
    @Expose
    private Double totalshare;
    @Expose
    private Double weightedroe;
    @Expose
    private Double salegrossprofitrto;
    @Expose
    private Double peTTM;
    @Expose
    private String symbol;

    private int comparisonRank;
    private double comparisonRatio;
    /**
     * Without an Expose-only Gson config, this field would be matched to a JSON key spelled
     * isSelf; the accessors are isSelf() and setSelf.
     */
    private boolean isSelf;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getBasiceps() {
        return basiceps;
    }

    public void setBasiceps(Double basiceps) {
        this.basiceps = basiceps;
    }

    public Double getNaps() {
        return naps;
    }

    public void setNaps(Double naps) {
        this.naps = naps;
    }

    public Double getPeropecashpershare() {
        return peropecashpershare;
    }

    public void setPeropecashpershare(Double peropecashpershare) {
        this.peropecashpershare = peropecashpershare;
    }

    public Double getNetprofit() {
        return netprofit;
    }

    public void setNetprofit(Double netprofit) {
        this.netprofit = netprofit;
    }

    public Double getMainbusiincome() {
        return mainbusiincome;
    }

    public void setMainbusiincome(Double mainbusiincome) {
        this.mainbusiincome = mainbusiincome;
    }

    public Double getTotalassets() {
        return totalassets;
    }

    public void setTotalassets(Double totalassets) {
        this.totalassets = totalassets;
    }

    public Double getTotalshare() {
        return totalshare;
    }

    public void setTotalshare(Double totalshare) {
        this.totalshare = totalshare;
    }

    public Double getWeightedroe() {
        return weightedroe;
    }

    public void setWeightedroe(Double weightedroe) {
        this.weightedroe = weightedroe;
    }

    public Double getSalegrossprofitrto() {
        return salegrossprofitrto;
    }

    public void setSalegrossprofitrto(Double salegrossprofitrto) {
        this.salegrossprofitrto = salegrossprofitrto;
    }

    public Double getPeTTM() {
        return peTTM;
    }

    public void setPeTTM(Double peTTM) {
        this.peTTM = peTTM;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public int getComparisonRank() {
        return comparisonRank;
    }

    public void setComparisonRank(int comparisonRank) {
        this.comparisonRank = comparisonRank;
    }

    public double getComparisonRatio() {
        return comparisonRatio;
    }

    public void setComparisonRatio(double comparisonRatio) {
        this.comparisonRatio = comparisonRatio;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public void setSelf(boolean self) {
        isSelf = self;
    }

    /**
     * Uses Object.clone, which copies each field as it is. Since Double and String are immutable,
     * the copy shares nothing that can change. The class implements Cloneable, so super.clone does
     * not throw the declared CloneNotSupportedException, and the covariant return type saves
     * callers a cast.
     */
    @Override
    public IndustryComparisonStock clone() throws CloneNotSupportedException {
        return (IndustryComparisonStock) super.clone();
    }
}
