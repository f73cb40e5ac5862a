/*
 * Declares what a chart axis supplies to its renderer: the plotted series and labels, the value
 * range and tick count, value formatting, scale flags and layout spacing.
 */
package com.sollenex.fund.commonlib.ui.widget.chart.axis;

import com.sollenex.fund.commonlib.ui.widget.chart.ChartSeries;

import java.util.List;

public interface Axis {
    String formatValue(double value);

    List<ChartSeries> getSeries();

    List<String> getLabels();

    int getTickCount();

    double getMax();

    double getMin();

    boolean isAutoScale();

    int getLastIndex();

    boolean isIntegerScale();

    int getMaxDataSize();

    int getOffset();

    int getSpacing();

    String getNoDataText();
}
