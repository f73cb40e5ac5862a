/*
 * Adds shown grid lines and border, and a value range taken from every value in every series. The
 * range is recomputed on each call.
 */
package com.sollenex.fund.commonlib.ui.widget.chart.evaChart;

public abstract class ValueRangeAdapter extends EvaChartAdapter2 {
    public boolean isShowGridLines() { return true;}

    public boolean isShowBorder() { return true;}

    public double getMaxValue() {
        // With no values at all, max stays at the lowest double and min stays at Double.MAX_VALUE.
        double max = -Double.MAX_VALUE;
        for (ChartSeries series : getSeries()) {
            for (double value : series.values) {
                if (value > max) {
                    max = value;
                }
            }
        }
        return max;
    }

    public double getMinValue() {
        double min = Double.MAX_VALUE;
        for (ChartSeries series : getSeries()) {
            for (double value : series.values) {
                if (value < min) {
                    min = value;
                }
            }
        }
        return min;
    }
}
