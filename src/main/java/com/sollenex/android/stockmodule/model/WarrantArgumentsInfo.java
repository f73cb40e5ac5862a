/*
 * Gathers the sort, paging, range and single-value filters of the warrant query in one mutable
 * object that callers fill field by field through setters. Nothing here parses or checks any
 * value, and a field never set stays null. Being Serializable, it can be put into a Bundle or
 * Intent extra. It declares no serialVersionUID, so the runtime derives one from the class shape,
 * and adding or removing a field changes that derived id.
 */
package com.sollenex.android.stockmodule.model;

import java.io.Serializable;

/**
 * The filter of the warrant query: every field is sent as it stands, as text.
 */
public class WarrantArgumentsInfo implements Serializable {

    /**
     * orderBy names the sort column and order its direction, both kept as opaque text.
     */
    private String orderBy;
    private String order;
    /**
     * page and size are text as well, so a caller moving to the next page must format the number
     * itself, for example setPage("2").
     */
    private String page;
    private String size;
    private String symbol;
    /**
     * bondType, expirationDate, issuer, moneyness and gearingRatio each hold a single value rather
     * than a range.
     */
    private String bondType;
    private String expirationDate;
    private String issuer;
    private String moneyness;
    private String gearingRatio;
    /**
     * Each range is split into a From and a To string: strike price, outstanding ratio, conversion
     * ratio, premium rate, call price and implied volatility. Either end can be set alone, and
     * nothing here checks that From does not exceed To.
     */
    private String strikePriceFrom;
    private String strikePriceTo;
    private String outstandingRatioFrom;
    private String outstandingRatioTo;
    private String conversionRatioFrom;
    private String conversionRatioTo;
    private String premiumRateFrom;
    private String premiumRateTo;
    private String callPriceFrom;
    private String callPriceTo;
    private String impliedVolatilityFrom;
    private String impliedVolatilityTo;

    /**
     * Every getter and setter only reads or stores its string, with no trimming or validation.
     */
    public String getOrderBy() {
        return orderBy;
    }

    /**
     * Nothing resets the fields, so a caller who wants a fresh filter must build a new instance
     * rather than reuse one.
     */
    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getBondType() {
        return bondType;
    }

    public void setBondType(String bondType) {
        this.bondType = bondType;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getMoneyness() {
        return moneyness;
    }

    public void setMoneyness(String moneyness) {
        this.moneyness = moneyness;
    }

    public String getGearingRatio() {
        return gearingRatio;
    }

    public void setGearingRatio(String gearingRatio) {
        this.gearingRatio = gearingRatio;
    }

    public String getStrikePriceFrom() {
        return strikePriceFrom;
    }

    public void setStrikePriceFrom(String strikePriceFrom) {
        this.strikePriceFrom = strikePriceFrom;
    }

    public String getStrikePriceTo() {
        return strikePriceTo;
    }

    public void setStrikePriceTo(String strikePriceTo) {
        this.strikePriceTo = strikePriceTo;
    }

    public String getOutstandingRatioFrom() {
        return outstandingRatioFrom;
    }

    public void setOutstandingRatioFrom(String outstandingRatioFrom) {
        this.outstandingRatioFrom = outstandingRatioFrom;
    }

    public String getOutstandingRatioTo() {
        return outstandingRatioTo;
    }

    public void setOutstandingRatioTo(String outstandingRatioTo) {
        this.outstandingRatioTo = outstandingRatioTo;
    }

    public String getConversionRatioFrom() {
        return conversionRatioFrom;
    }

    public void setConversionRatioFrom(String conversionRatioFrom) {
        this.conversionRatioFrom = conversionRatioFrom;
    }

    public String getConversionRatioTo() {
        return conversionRatioTo;
    }

    public void setConversionRatioTo(String conversionRatioTo) {
        this.conversionRatioTo = conversionRatioTo;
    }

    public String getPremiumRateFrom() {
        return premiumRateFrom;
    }

    public void setPremiumRateFrom(String premiumRateFrom) {
        this.premiumRateFrom = premiumRateFrom;
    }

    public String getPremiumRateTo() {
        return premiumRateTo;
    }

    public void setPremiumRateTo(String premiumRateTo) {
        this.premiumRateTo = premiumRateTo;
    }

    public String getCallPriceFrom() {
        return callPriceFrom;
    }

    public void setCallPriceFrom(String callPriceFrom) {
        this.callPriceFrom = callPriceFrom;
    }

    public String getCallPriceTo() {
        return callPriceTo;
    }

    public void setCallPriceTo(String callPriceTo) {
        this.callPriceTo = callPriceTo;
    }

    public String getImpliedVolatilityFrom() {
        return impliedVolatilityFrom;
    }

    public void setImpliedVolatilityFrom(String impliedVolatilityFrom) {
        this.impliedVolatilityFrom = impliedVolatilityFrom;
    }

    public String getImpliedVolatilityTo() {
        return impliedVolatilityTo;
    }

    public void setImpliedVolatilityTo(String impliedVolatilityTo) {
        this.impliedVolatilityTo = impliedVolatilityTo;
    }
}
