/*
 * Serves as a chart axis whose value range is always symmetric around zero and whose values are
 * shown as signed percentages. It holds the series list and eight label slots, of which only the
 * first and last are ever written. getMax and getMin each take the larger magnitude of the base
 * class's range and add padding, so zero sits in the middle of the chart.
 */
package com.sollenex.fund.quoation.detail.widget;

import com.sollenex.fund.commonlib.ui.widget.chart.ChartSeries;
import com.sollenex.fund.commonlib.ui.widget.chart.axis.BaseAxis;

import java.util.ArrayList;
import java.util.List;

public class PercentChartAdapter extends BaseAxis {

    public List<ChartSeries> entries = new ArrayList<>();
    public List<String> labels = new ArrayList<>();

    /**
     * Pre-fills all eight slots with empty strings so that setEndLabels can use set at indexes 0
     * and 7 without going out of bounds.
     */
    public PercentChartAdapter() {
        for (int i = 0; i < 8; i++) {
            labels.add("");
        }
    }

    @Override
    public List<ChartSeries> getSeries() {
        return entries;
    }

    @Override
    public List<String> getLabels() {
        return labels;
    }

    @Override
    public String formatValue(double number) {

        // Infinite and NaN values get an empty label instead of the text String.format would
        // produce.
        if (Double.isInfinite(number) || Double.isNaN(number)) {
            return "";
        }

        String value;
        // Only positive values get a leading plus sign: 1.5 gives "+1.50%", -0.3 gives "-0.30%",
        // and 0 gives "0.00%".
        if (number > 0) {
            value = String.format("+" + "%.2f%%", number);
        } else {
            value = String.format("%.2f%%", number);
        }
        return value;
    }

    @Override
    public void setSeries(List<ChartSeries> series) {
        entries.clear();
        if (series != null) {
            entries.addAll(series);
        }

    }

    @Override
    public void setLabels(List<String> labels) {
        // Reads only the first two entries, so the list must hold at least two elements.
        setEndLabels(labels.get(0), labels.get(1));
    }

    @Override
    public void setEndLabels(String start, String end) {
        labels.set(0, start);
        labels.set(7, end);
    }

    @Override
    public double getMax() {
        double max = super.getMax();
        double min = super.getMin();
        max = Math.max(Math.abs(max), Math.abs(min));
        // Pads the range by one ninth of the larger magnitude: a base range of -9 to 3 gives 9 + 1
        // = 10 here and -10 in getMin.
        double out = max + max * 2.0 / 18.0;
        return out;

    }

    @Override
    public double getMin() {
        double max = super.getMax();
        double min = super.getMin();
        max = Math.max(Math.abs(max), Math.abs(min));
        double out = -max - max * 2.0 / 18.0;
        return out;
    }

    @Override
    public int getTickCount() {
        return 6;
    }

    @Override
    public boolean isAutoScale() {
        return false;
    }

    @Override
    public int getMaxDataSize() {
        return 240;
    }
}
