/*
 * One chart point with boxed, possibly null kindle and line values; the constructor replaces
 * info's empty default, even with null.
 */
package com.sollenex.android.stockmodule.model;

public class F10ChartItemBean {
    public Float kindle;
    public Float line;
    public String info = "";

    public F10ChartItemBean(Float kindle, Float line, String info) {
        this.kindle = kindle;
        this.line = line;
        this.info = info;
    }
}
