/*
 * Feeds a chart through ValueRangeAdapter, holding the series, two x-axis end labels and
 * horizontal line data, and applying two settings: zoom widens the padding around the value range
 * and valueScale multiplies values before they are formatted. Colours come from the same resource
 * for every value and label, and labels pass through formatLabel unchanged.
 */
package com.sollenex.fund.commonlib.ui.widget.chart.evaChart;

import android.content.Context;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.model.growth.EvaGrowth;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;
import java.util.List;

public class EvaChartAdapter extends ValueRangeAdapter {
    public Context context;
    public List<String> labels = new ArrayList();
    PrivilegeConfig settings = PrivilegeConfig.getInstance();
    public List<ChartSeries> series = new ArrayList();
    private double zoom = 1.0d;
    private int valueScale = 1;
    private List<EvaGrowth.HorizontalLinesBean> horizontalLines;

    public EvaChartAdapter(Context context) {
        this.context = context;
    }

    public void setSeries(List<ChartSeries> list) {
        this.series.clear();
        if (list != null) {
            this.series.addAll(list);
        }
    }

    public void setEndLabels(String startLabel, String endLabel) {
        // Replaces the list with exactly two entries, even though getLabelCount reports 8.
        this.labels.clear();
        this.labels.add(startLabel);
        this.labels.add(endLabel);
    }

    @Override
    public List<ChartSeries> getSeries() {
        return this.series;
    }

    // Pads the value range above the maximum, scaled by the zoom factor
    @Override
    public double getMaxValue() {
        // With a range of 18 and zoom 1 the pad is 1; zoom 2 doubles it to 2, and zoom 0 removes
        // it.
        return (super.getMaxValue() - super.getMinValue()) / 18.0d * this.zoom + super.getMaxValue();
    }

    // Pads the value range below the minimum, scaled by the zoom factor
    @Override
    public double getMinValue() {
        return -(super.getMaxValue() - super.getMinValue()) / 18.0d * this.zoom + super.getMinValue();
    }

    public String formatValue(double value) {
        // valueScale is an int multiplier, so with 100 the value 0.0123 prints as "1.23".
        return String.format("%.2f", new Object[]{Double.valueOf(value * this.valueScale)});
    }

    public int getValueColor(double value) {
        return this.context.getResources().getColor(R.color.text_level2_color);
    }

    public int getLabelColor(String label) {
        return this.context.getResources().getColor(R.color.text_level2_color);
    }

    public String formatLabel(String label) {
        return label;
    }

    @Override
    public List<String> getXLabels() {
        return this.labels;
    }

    public void setHorizontalLines(List<EvaGrowth.HorizontalLinesBean> list) {
        // Kept by reference, so later changes to the caller's list show through; stays null until
        // set.
        this.horizontalLines = list;
    }

    public List<EvaGrowth.HorizontalLinesBean> getHorizontalLines() {
        return this.horizontalLines;
    }

    public int getTickCount() {
        return 5;
    }

    public void setZoom(double zoom) {
        this.zoom = zoom;
    }

    public void setValueScale(int valueScale) {
        this.valueScale = valueScale;
    }

    public int getLabelCount() {
        return 8;
    }
}
