/*
 * Formats shareholder chart values: kindle values through NumberFormatUtils.formatNumber with a
 * percent sign appended, line values through the same formatter without it.
 */
package com.sollenex.android.stockmodule.model;

import com.sollenex.android.stockmodule.util.NumberFormatUtils;

/**
 * 流股股东 前十大流通股东
 */
public class F10ChartHoldBean extends F10ChartBean {
    public F10ChartHoldBean(String kindleDes, String lineDes) {
        super(kindleDes, lineDes);
    }

    @Override
    public String handleKindleData(float f) {
        return NumberFormatUtils.formatNumber(f) + "%";
    }

    @Override
    public String handleLineData(float f) {
        return "" + NumberFormatUtils.formatNumber(f);
    }
}
