/*
 * Supplies a fund chart with its series, two date labels, padded value bounds and colors, on top
 * of BaseChartAdapter. Callers fill it through setChartSeries, setDateLabels, setZoomFactor and
 * setValueScale, and the chart reads it back through the overridden getters. The zoom factor
 * widens the value range the base class reports, and the value scale multiplies each value before
 * it is printed.
 */
package com.sollenex.android.stockmodule.fund.index.adapter;

import android.content.Context;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.fund.FundChart.BaseChartAdapter;
import com.sollenex.android.stockmodule.fund.FundChart.FundChartData;
import com.sollenex.android.stockmodule.fund.index.model.Growth;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;
import java.util.List;

public class ChartAdapter extends BaseChartAdapter {
    /**
     * Holds the adapter's own copy of the series, and getSeries returns this same list, so a later
     * setChartSeries call changes what the chart sees.
     */
    public List<FundChartData> chartSeries = new ArrayList<>();
    public List<String> dateLabels = new ArrayList<>();
    PrivilegeConfig colorHelper = PrivilegeConfig.getInstance();
    private List<Growth.HorizontalLinesBean> horizontalLines;
    private double zoomFactor = 1d;
    private int valueScale = 1;
    Context context;

    public ChartAdapter(Context context) {
        this.context = context;
    }

    public void setChartSeries(List<FundChartData> data) {
        chartSeries.clear();
        if (data != null) {
            chartSeries.addAll(data);
        }
    }

    /**
     * Replaces the labels with exactly two, in the order given.
     */
    public void setDateLabels(String date1, String date2) {
        dateLabels.clear();
        dateLabels.add(date1);
        dateLabels.add(date2);
    }

    @Override
    public List<FundChartData> getSeries() {
        return chartSeries;
    }

    @Override
    public double getMaxValue() {
        // Pads the base maximum by one eighteenth of the base range times zoomFactor. With base
        // max 10, min 1 and zoom 1 this gives 10 + 9/18 = 10.5, and zoom 2 gives 11.
        return (super.getMaxValue() - super.getMinValue()) / 18 * zoomFactor + super.getMaxValue();
    }

    @Override
    public double getMinValue() {
        // Mirrors getMaxValue downward: base min 1, max 10 and zoom 1 give 1 - 0.5 = 0.5.
        return -(super.getMaxValue() - super.getMinValue()) / 18 * zoomFactor + super.getMinValue();
    }

    @Override
    public String formatValue(double value) {
        // Example: 0.1234 with valueScale 100 prints "12.34".
        return String.format("%.2f", value * valueScale);
    }

    @Override
    public int getYCount() {
        return 5;
    }

    @Override
    public int getLabelPadding() {
        return 8;
    }

    @Override
    public int getValueColor(double value) {
        return colorHelper.resolveCode(value);
    }

    @Override
    public int getLabelColor(String label) {
        return context.getResources().getColor(R.color.chart_text_color);
    }

    @Override
    public List<String> getLabels() {
        return dateLabels;
    }

    @Override
    public String formatLabel(String label) {
        return label;
    }

    public void setHorizontalLines(List<Growth.HorizontalLinesBean> horizontalLines) {
        this.horizontalLines = horizontalLines;
    }

    public List<Growth.HorizontalLinesBean> getHorizontalLines() {
        return horizontalLines;
    }

    public void setZoomFactor(double zoomFactor) {
        this.zoomFactor = zoomFactor;
    }

    public void setValueScale(int scaleFactor) {
        this.valueScale = scaleFactor;
    }
}
