/*
 * Computes the value range as the largest and smallest value across every series and turns on both
 * kinds of grid lines. Data, labels and formatting are left to subclasses.
 */
package com.sollenex.android.stockmodule.fund.FundChart;

public abstract class SeriesFundChartAdapter extends FundChartAdapter {

    /**
     * With no values at all, the maximum stays -Double.MAX_VALUE and the minimum stays
     * Double.MAX_VALUE.
     */
    @Override
    public double getMaxValue() {
        double max = -Double.MAX_VALUE;

        for (FundChartData chartData : getSeries()) {
            for (double num : chartData.values) {
                max = num > max ? num : max;
            }
        }

        return max;
    }

    @Override
    public double getMinValue() {
        double min = Double.MAX_VALUE;

        for (FundChartData chartData : getSeries()) {
            for (double num : chartData.values) {
                min = num < min ? num : min;
            }
        }

        return min;
    }

    @Override
    public boolean hasVerticalLines() {
        return true;
    }

    @Override
    public boolean hasHorizontalLines() {
        return true;
    }
}
