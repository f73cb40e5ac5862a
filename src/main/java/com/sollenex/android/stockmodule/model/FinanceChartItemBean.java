/*
 * Plain holder of three nullable Float values, kindle, line and info, which the constructor sets
 * together.
 */
package com.sollenex.android.stockmodule.model;

public class FinanceChartItemBean {
    public Float kindle;
    public Float line;
    public Float info;

    public FinanceChartItemBean(Float kindle, Float line, Float info) {
        this.kindle = kindle;
        this.line = line;
        this.info = info;
    }
}
