/*
 * Abstract data source for the fund chart view. It supplies the series, the value range and row
 * count, the axis labels with their formatting and colors, and whether grid lines are drawn.
 */
package com.sollenex.android.stockmodule.fund.FundChart;

import java.util.List;

public abstract class FundChartAdapter {
    public abstract List<FundChartData> getSeries();

    public abstract double getMaxValue();
    public abstract double getMinValue();

    public abstract String formatValue(double value);
    public abstract int getYCount();
    public abstract int getValueColor(double value);
    public abstract int getLabelPadding();

    public abstract List<String> getLabels();
    public abstract String formatLabel(String value);
    /**
     * A null label list counts as zero labels.
     */
    public int getLabelCount() {
        return getLabels() == null ? 0 : getLabels().size();
    }
    public abstract int getLabelColor(String labelValue);

    public abstract boolean hasVerticalLines();
    public abstract boolean hasHorizontalLines();
}
