/*
 * Chart axis model that keeps its own series and an eight-slot label list in which only the first
 * and last slots are set. It widens the base value range on both sides and fixes the tick count at
 * five, with auto-scaling off.
 */
package com.sollenex.fund.quoation.detail.widget;

import com.sollenex.fund.commonlib.ui.widget.chart.ChartSeries;
import com.sollenex.fund.commonlib.ui.widget.chart.axis.BaseAxis;

import java.util.ArrayList;
import java.util.List;

public class PercentChartModel extends BaseAxis {

    public List<ChartSeries> points = new ArrayList<>();
    /**
     * The constructor pre-fills eight placeholders so setEndLabels can write indexes 0 and 7
     * without growing the list.
     */
    public List<String> labels4 = new ArrayList<>();

    public PercentChartModel() {
        for (int i = 0; i < 8; i++) {
            labels4.add("");
        }
    }

    @Override
    public List<ChartSeries> getSeries() {
        return points;
    }

    @Override
    public List<String> getLabels() {
        return labels4;
    }

    @Override
    public String formatValue(double value) {
        return String.format("", value) + "%";
    }

    @Override
    public void setSeries(List<ChartSeries> series) {
        // Replaces rather than appends; a null argument leaves the series empty.
        points.clear();
        if (series != null) {
            points.addAll(series);
        }
    }

    @Override
    public void setLabels(List<String> labels) {
        // Needs at least two labels; only the first two are used, as the start and end labels.
        setEndLabels(labels.get(0), labels.get(1));
    }

    @Override
    public void setEndLabels(String start, String end) {
        labels4.set(0, start);
        labels4.set(7, end);
    }

    @Override
    public double getMax() {
        // Pads the base maximum by the base range divided by 0.3; for example, base max 10 and min
        // 4 give 6/0.3 = 20, so this returns 30.
        return (super.getMax() - super.getMin()) / 0.3 + super.getMax();
    }

    @Override
    public double getMin() {
        // Mirrors getMax below the base minimum: with the same 10 and 4, this returns 4 - 20 =
        // -16.
        return -(super.getMax() - super.getMin()) / 0.3 + super.getMin();
    }

    @Override
    public int getTickCount() {
        return 5;
    }

    @Override
    public boolean isAutoScale() {
        return false;
    }
}
