/*
 * Base for F10 charts that pair a kindle series with a line series: items holds the data points,
 * and subclasses decide how each float becomes display text.
 */
package com.sollenex.android.stockmodule.model;

import java.util.ArrayList;

public abstract class F10ChartBean {
    public String kindleDes = "";
    public String lineDes = "";
    public ArrayList<F10ChartItemBean> items = new ArrayList<>();// 依次是日期kindleValue lineValue

    public F10ChartBean(String kindleDes, String lineDes) {
        this.kindleDes = kindleDes;
        this.lineDes = lineDes;
    }

    public abstract String handleKindleData(float f); // 实现不同逻辑打底数据处理

    public abstract String handleLineData(float f);// 实现不同逻辑的线数据处理
}
