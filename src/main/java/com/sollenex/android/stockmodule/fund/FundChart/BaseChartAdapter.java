/*
 * Takes a fund chart's value range from the data of getSeries: each bound scans every non-null
 * value of every series, and both grid line directions are turned on.
 */
package com.sollenex.android.stockmodule.fund.FundChart;

import java.util.List;

/**
 * A FundChartAdapter whose value range is that of its series' values, with the vertical and
 * horizontal grid lines shown.
 */
public abstract class BaseChartAdapter extends FundChartAdapter {

    @Override
    public double getMaxValue() {
        // Starts below any finite value, so the first non-null value replaces it; the values 3.2,
        // null and 5.1 give 5.1.
        double max = -Double.MAX_VALUE;
        for (FundChartData series : seriesOrEmpty()) {
            for (Double value : series.values) {
                if (value != null) {
                    max = Math.max(max, value);
                }
            }
        }
        // If there is no series or no non-null value, the sentinel is left unchanged and is
        // reported as 0.
        return max == -Double.MAX_VALUE ? 0 : max;
    }

    @Override
    public double getMinValue() {
        double min = Double.MAX_VALUE;
        for (FundChartData series : seriesOrEmpty()) {
            for (Double value : series.values) {
                if (value != null) {
                    min = Math.min(min, value);
                }
            }
        }
        return min == Double.MAX_VALUE ? 0 : min;
    }

    @Override
    public boolean hasVerticalLines() {
        return true;
    }

    @Override
    public boolean hasHorizontalLines() {
        return true;
    }

    /**
     * A null series list becomes an empty one, so both scans run zero times.
     */
    private List<FundChartData> seriesOrEmpty() {
        List<FundChartData> series = getSeries();
        return series == null ? java.util.Collections.<FundChartData>emptyList() : series;
    }
}
