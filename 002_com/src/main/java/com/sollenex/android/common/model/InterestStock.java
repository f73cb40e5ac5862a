package com.sollenex.android.common.model;

import com.google.gson.annotations.Expose;

/**
 * A stock offered on the pick-your-interests screen, with its price, change and whether the user
 * ticked it.
 */
public class InterestStock {

    @Expose
    private String symbol;
    @Expose
    private String name;
    @Expose
    private int type;
    @Expose
    private double current;
    @Expose
    private double percent;
    @Expose
    private String reason;
    private boolean selected;

    public InterestStock(String symbol, String name, int type, double current, double percent, String reason) {
        this.symbol = symbol;
        this.name = name;
        this.type = type;
        this.current = current;
        this.percent = percent;
        this.reason = reason;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getName() {
        return name;
    }

    public double getPercent() {
        return percent;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
