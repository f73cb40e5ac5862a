/*
 * Holds one event row in plain mutable fields, each with a getter and a setter that only read or
 * write that field. A JSON mapper or a caller fills the row, and the stare_type key reaches
 * stareType through its annotation.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the watch-list event feed (/v5/stock/stare/list items): the stock, the kind of event and its text, time, change and colour.
 */
public class ConfigOptionChildData {

    private String symbol;
    private String name;
    /**
     * A primitive int, so a row whose type was never set reads 0.
     */
    private int type;
    private String text;
    private long timestamp;
    /**
     * Boxed, so a change that is absent stays null and can be told from a real 0. The primitive
     * current and color below read 0.0 instead when their key is missing.
     */
    private Double percent;
    private double current;
    private double color;
    /**
     * Gson reads this field from the JSON key stare_type instead of from its Java name.
     */
    @SerializedName("stare_type")
    private String stareType;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Double getPercent() {
        return percent;
    }

    public void setPercent(Double percent) {
        this.percent = percent;
    }

    public double getCurrent() {
        return current;
    }

    public void setCurrent(double current) {
        this.current = current;
    }

    public double getColor() {
        return color;
    }

    public void setColor(double color) {
        this.color = color;
    }

    public String getStareType() {
        return stareType;
    }

    public void setStareType(String stareType) {
        this.stareType = stareType;
    }
}
