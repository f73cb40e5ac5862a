package com.sollenex.android.stockmodule.model;

/**
 * One row of a fund's net value history: the day and the unit net value on it.
 */
public class HistoryValue {
    private String date;
    private double value;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
