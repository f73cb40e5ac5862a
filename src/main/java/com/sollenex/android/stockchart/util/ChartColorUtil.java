/*
 * Picks display colors for chart numbers: zero gets the default stock color, which is loaded once
 * at construction. Nonzero values go to the shared PrivilegeConfig instance. colorForChange
 * chooses the dark red or dark green resource by sign and swaps them when isVersionChanged()
 * returns true.
 */
package com.sollenex.android.stockchart.util;

import android.content.Context;

import com.sollenex.android.stockchart.R;
import com.sollenex.util.PrivilegeConfig;

public class ChartColorUtil {

    private Context context;
    private int defaultColor;
    private PrivilegeConfig themeManager;

    public ChartColorUtil(Context context) {
        this.context = context;
        themeManager = PrivilegeConfig.getInstance();

        defaultColor = context.getResources().getColor(R.color.color_stock_default);
    }

    /**
     * Only an exact zero takes the default color; any other value, even a tiny fraction, is passed
     * to resolveCode.
     */
    public int colorForValue(double value) {

        if (value == 0) {

            return defaultColor;
        } else {

            return themeManager.resolveCode(value);
        }
    }

    public int getColor(Double value) {
        return colorForValue(value);
    }

    public int colorForChange(double change) {

        if (change > 0) {

            return context.getResources().getColor(themeManager.isVersionChanged() ? R.color.chart_dark_red_color : R.color.chart_dark_green_color);
        } else if (change < 0) {

            return context.getResources().getColor(themeManager.isVersionChanged() ? R.color.chart_dark_green_color : R.color.chart_dark_red_color);
        } else {

            return defaultColor;
        }
    }

}
