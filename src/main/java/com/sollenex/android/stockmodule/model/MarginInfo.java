/*
 * Holds margin terms and a quote snapshot for one symbol: long and short margin levels and rates,
 * current, chg and percent, a type code, a source string and a tickSize. Gson fills the @Expose
 * fields, while delay is set only through setDelay. Unlike MarginFinance, the margins here are
 * numeric, and most fields are primitives, so keys missing from the JSON read as 0 rather than
 * null.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

/**
 * < br> 融资融券
 */

public class MarginInfo {

    @Expose
    private double longInitialMargin;
    @Expose
    private double longMaintenanceMargin;
    @Expose
    private double shortFeeRate;
    @Expose
    private double shortMargin;
    @Expose
    private String symbol;
    @Expose
    private String name;
    @Expose
    private double chg;
    /**
     * percent is a String while chg and current are doubles, so the caller shows or parses it as
     * text, and it stays null when absent.
     */
    @Expose
    private String percent;
    @Expose
    private double current;
    /**
     * Gson builds the object through the implicit no-arg constructor, which runs this initializer,
     * so -1 remains when the JSON has no type key.
     */
    @Expose
    private int type = -1;
    @Expose
    private String src;

    @Expose
    private double overnightMargin;
    /**
     * A long, so the JSON value must be a whole number; Gson fails when it reads a fractional
     * value into this field.
     */
    @Expose
    private long shortAvailable;

    @Expose
    private double shortMaintenanceMargin;
    @Expose
    private double shortOvernightMargin;

    /**
     * Zero when the key is absent, so callers that divide by or step with it must check for zero
     * first.
     */
    @Expose
    private double tickSize;

    private boolean delay;

    public double getShortMaintenanceMargin() {
        return shortMaintenanceMargin;
    }

    public void setShortMaintenanceMargin(double shortMaintenanceMargin) {
        this.shortMaintenanceMargin = shortMaintenanceMargin;
    }

    public double getShortOvernightMargin() {
        return shortOvernightMargin;
    }

    public void setShortOvernightMargin(double shortOvernightMargin) {
        this.shortOvernightMargin = shortOvernightMargin;
    }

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

    public double getLongInitialMargin() {
        return longInitialMargin;
    }

    public void setLongInitialMargin(double longInitialMargin) {
        this.longInitialMargin = longInitialMargin;
    }

    public double getOvernightMargin() {
        return overnightMargin;
    }

    public void setOvernightMargin(double overnightMargin) {
        this.overnightMargin = overnightMargin;
    }

    public double getLongMaintenanceMargin() {
        return longMaintenanceMargin;
    }

    public void setLongMaintenanceMargin(double longMaintenanceMargin) {
        this.longMaintenanceMargin = longMaintenanceMargin;
    }

    public double getChg() {
        return chg;
    }

    public void setChg(double chg) {
        this.chg = chg;
    }

    public double getCurrent() {
        return current;
    }

    public void setCurrent(double current) {
        this.current = current;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getShortMargin() {
        return shortMargin;
    }

    public void setShortMargin(double shortMargin) {
        this.shortMargin = shortMargin;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public long getShortAvailable() {
        return shortAvailable;
    }

    public void setShortAvailable(long shortAvailable) {
        this.shortAvailable = shortAvailable;
    }

    public double getShortFeeRate() {
        return shortFeeRate;
    }

    public void setShortFeeRate(double shortFeeRate) {
        this.shortFeeRate = shortFeeRate;
    }

    public void setDelay(boolean delay) {
        this.delay = delay;
    }

    public boolean isDelay() {
        return delay;
    }

    public double getTickSize() {
        return tickSize;
    }

    public void setTickSize(double tickSize) {
        this.tickSize = tickSize;
    }
}
