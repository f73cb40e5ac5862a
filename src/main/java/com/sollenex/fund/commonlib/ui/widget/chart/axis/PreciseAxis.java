/*
 * An axis with five ticks, integer scaling, three-decimal values and a range padded far beyond the
 * data on both sides. Series and tick labels are copied into its own lists, so later changes to
 * the caller's lists do not affect it.
 */
package com.sollenex.fund.commonlib.ui.widget.chart.axis;

import com.sollenex.fund.commonlib.ui.widget.chart.ChartSeries;

import java.util.ArrayList;
import java.util.List;

public class PreciseAxis extends BaseAxis {
    private ArrayList<ChartSeries> series;
    public List<String> tickLabels;

    public PreciseAxis() {
        this.series = new ArrayList();
        this.tickLabels = new ArrayList();
    }

    @Override
    public void setSeries(List<ChartSeries> list) {
        this.series.clear();
        if (list != null) {
            this.series.addAll(list);
        }
    }

    @Override
    public void setLabels(List<String> list) {
        replaceLabels(list);
    }

    @Override
    public List<ChartSeries> getSeries() {
        return this.series;
    }

    public void replaceLabels(List<String> list) {
        // Clears before copying, so the new list replaces rather than appends; a null list leaves
        // the labels empty and makes addAll throw.
        this.tickLabels.clear();
        this.tickLabels.addAll(list);
    }

    @Override
    public List<String> getLabels() {
        return this.tickLabels;
    }

    @Override
    public String formatValue(double value) {
        // Always three decimals, so 2.5 gives "2.500".
        return String.format("%.3f", new Object[]{Double.valueOf(value)});
    }

    @Override
    public int getLastIndex() {
        return this.tickLabels.size() - 1;
    }

    // Pads the data range above the largest value
    @Override
    public double getMax() {
        // Dividing by 0.3 adds about 3.33 spans: data from 10 to 13 spans 3, so max is 23 and min
        // is 0.
        return (super.getMax() - super.getMin()) / 0.3d + super.getMax();
    }

    // Pads the data range below the smallest value
    @Override
    public double getMin() {
        return (-(super.getMax() - super.getMin())) / 0.3d + super.getMin();
    }

    @Override
    public int getTickCount() {
        return 5;
    }

    @Override
    public boolean isAutoScale() {
        return false;
    }

    @Override
    public boolean isIntegerScale() {
        return true;
    }
}
