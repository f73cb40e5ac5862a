/*
 * Growth axis whose value formatting returns a fixed string for infinite and NaN values instead of
 * formatting them.
 */
package com.sollenex.fund.quoation.detail.widget;

import com.sollenex.fund.commonlib.ui.widget.chart.axis.GrowthAxis;

public class SafeNumberFormatter extends GrowthAxis {
    @Override
    public String formatValue(double value) {
        if (Double.isInfinite(value) || Double.isNaN(value)) {
            return "";
        }
        return String.format("", value);
    }
}
