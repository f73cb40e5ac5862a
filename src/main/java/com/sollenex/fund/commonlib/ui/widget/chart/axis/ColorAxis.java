/*
 * A GrowthAxis whose values print with two decimals and no leading plus sign, so 1.5 becomes
 * "1.50", while NaN or infinite values print as an empty string.
 */
package com.sollenex.fund.commonlib.ui.widget.chart.axis;

import androidx.annotation.ColorInt;

public class ColorAxis extends GrowthAxis {
    private int color = 0;

    @ColorInt
    public int getColor() {
        return this.color;
    }

    @Override
    public String formatValue(double value) {
        if (Double.isInfinite(value) || Double.isNaN(value)) {
            return "";
        }
        return String.format("%.2f", new Object[]{Double.valueOf(value)});
    }
}
