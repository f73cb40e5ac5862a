/*
 * Holds margin-trading terms for one symbol as Gson reads them: six values kept as strings and
 * one, shortAvailable, as a primitive double. Each accessor only reads or writes its field, and
 * nothing here parses the string values into numbers.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

/**
 * < br> 融资融券
 */

public class MarginFinance {

    /**
     * Null when the JSON has no symbol key, because nothing here sets a default.
     */
    @Expose
    private String symbol;
    /**
     * Margins and rates are kept as the server's strings. The JSON keys are the snake_case forms of the field names (long_initial_margin).
     */
    @Expose
    private String overnightMargin;
    /**
     * Kept as text, so callers that need a number parse it themselves and must handle null or
     * non-numeric values.
     */
    @Expose
    private String interestRate;
    @Expose
    private String longInitialMargin;
    @Expose
    private String longMaintenanceMargin;
    @Expose
    private String shortFeeRate;
    /**
     * A primitive, so a missing key leaves 0, which cannot be told apart from a real zero; the
     * string fields stay null in that case instead.
     */
    @Expose
    private double shortAvailable;
    @Expose
    private String shortMargin;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getOvernightMargin() {
        return overnightMargin;
    }

    public void setOvernightMargin(String overnightMargin) {
        this.overnightMargin = overnightMargin;
    }

    public String getInterestRate() {
        return interestRate;
    }

    public void setInterestRate(String interestRate) {
        this.interestRate = interestRate;
    }

    public String getLongInitialMargin() {
        return longInitialMargin;
    }

    public void setLongInitialMargin(String longInitialMargin) {
        this.longInitialMargin = longInitialMargin;
    }

    public String getLongMaintenanceMargin() {
        return longMaintenanceMargin;
    }

    public void setLongMaintenanceMargin(String longMaintenanceMargin) {
        this.longMaintenanceMargin = longMaintenanceMargin;
    }

    public String getShortFeeRate() {
        return shortFeeRate;
    }

    public void setShortFeeRate(String shortFeeRate) {
        this.shortFeeRate = shortFeeRate;
    }

    public double getShortAvailable() {
        return shortAvailable;
    }

    public void setShortAvailable(double shortAvailable) {
        this.shortAvailable = shortAvailable;
    }

    public String getShortMargin() {
        return shortMargin;
    }

    public void setShortMargin(String shortMargin) {
        this.shortMargin = shortMargin;
    }
}
