/*
 * Gson-mapped quote summary for one symbol: name, current, percent, amount, sum3 and sum10 each
 * with a ratio, plus a type code and a tick size. The ratio and tick accessors use camelCase
 * names, but with Gson's default naming the JSON keys come from the snake_case field names, such
 * as amount_ratio and tick_size.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

public class FundInfo {

    @Expose
    private String symbol;
    @Expose
    private String name;
    /**
     * Boxed, so null when the key is absent; unboxing it without a check throws
     * NullPointerException.
     */
    @Expose
    private Double current;
    @Expose
    private Double percent;
    @Expose
    private Double amount;
    @Expose
    private Double amount_ratio;
    @Expose
    private Double sum3;
    @Expose
    private Double sum3_ratio;
    @Expose
    private Double sum10;
    @Expose
    private Double sum10_ratio;
    /**
     * Primitive int: 0 when the key is missing or null.
     */
    @Expose
    private int type;
    /**
     * Primitive double, so a missing key gives 0.0, not null; a caller that divides by it has to
     * treat 0.0 as missing.
     */
    @Expose
    private double tick_size;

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

    public Double getCurrent() {
        return current;
    }

    public void setCurrent(Double current) {
        this.current = current;
    }

    public Double getPercent() {
        return percent;
    }

    public void setPercent(Double percent) {
        this.percent = percent;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    /**
     * Reads amount_ratio; renaming this accessor does not change which JSON key fills it.
     */
    public Double getAmountRatio() {
        return amount_ratio;
    }

    public void setAmountRatio(Double amount_ratio) {
        this.amount_ratio = amount_ratio;
    }

    public Double getSum3() {
        return sum3;
    }

    public void setSum3(Double sum3) {
        this.sum3 = sum3;
    }

    public Double getSum3Ratio() {
        return sum3_ratio;
    }

    public void setSum3Ratio(Double sum3_ratio) {
        this.sum3_ratio = sum3_ratio;
    }

    public Double getSum10() {
        return sum10;
    }

    public void setSum10(Double sum10) {
        this.sum10 = sum10;
    }

    public Double getSum10Ratio() {
        return sum10_ratio;
    }

    public void setSum10Ratio(Double sum10_ratio) {
        this.sum10_ratio = sum10_ratio;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getTickSize() {
        return tick_size;
    }

    public void setTickSize(double tick_size) {
        this.tick_size = tick_size;
    }

}
