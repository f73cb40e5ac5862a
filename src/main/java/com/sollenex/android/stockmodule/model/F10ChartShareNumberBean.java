/*
 * Formats share capital chart values: kindle values go through TextFormatter.formatWan with false,
 * line values through TextFormatter.formatFixed with 2.
 */
package com.sollenex.android.stockmodule.model;

import com.sollenex.gear.util.TextFormatter;

/**
 * 股本变动
 */
public class F10ChartShareNumberBean extends F10ChartBean {

    public F10ChartShareNumberBean(String kindleDes, String lineDes) {
        super(kindleDes, lineDes);
    }

    @Override
    public String handleKindleData(float f) {
        return TextFormatter.formatWan(f, false);
    }

    @Override
    public String handleLineData(float f) {
        return TextFormatter.formatFixed(f, 2);
    }

}
