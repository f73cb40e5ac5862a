/*
 * Gives Axis implementations shared defaults: the value range is scanned across every point of
 * every series from getSeries, labels live in a public list that subclasses must create, and the
 * no-data text and spacing come from app resources. Subclasses supply the series and label storage
 * through the abstract setters.
 */
package com.sollenex.fund.commonlib.ui.widget.chart.axis;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ui.widget.chart.ChartSeries;

import java.util.List;

public abstract class BaseAxis implements Axis {
    /**
     * Left null here; setEndLabels needs a subclass to fill it with at least eight entries first.
     */
    public List<String> labels;

    public abstract void setLabels(List<String> list);

    public abstract void setSeries(List<ChartSeries> list);

    @Override
    public boolean isAutoScale() {
        return true;
    }

    @Override
    public boolean isIntegerScale() {
        return false;
    }

    @Override
    public int getMaxDataSize() {
        // Longest series length, or 0 when there are no series.
        int maxSize = 0;
        for (ChartSeries chartSeries : getSeries()) {
            int size = chartSeries.data.size();
            if (size > maxSize) {
                maxSize = size;
            }
        }
        return maxSize;
    }

    @Override
    public double getMax() {
        // Starts at the lowest finite double, so with no series or only empty ones the result
        // stays -Double.MAX_VALUE.
        double max = -Double.MAX_VALUE;
        for (ChartSeries chartSeries : getSeries()) {
            for (Double doubleValue : chartSeries.data) {
                double value = doubleValue.doubleValue();
                if (value > max) {
                    max = value;
                }
            }
        }
        return max;
    }

    @Override
    public double getMin() {
        // Mirror of getMax: empty input leaves Double.MAX_VALUE.
        double min = Double.MAX_VALUE;
        for (ChartSeries chartSeries : getSeries()) {
            for (Double doubleValue : chartSeries.data) {
                double value = doubleValue.doubleValue();
                if (value < min) {
                    min = value;
                }
            }
        }
        return min;
    }

    // Sets the first and the last of the eight labels
    public void setEndLabels(String startLabel, String endLabel) {
        this.labels.set(0, startLabel);
        this.labels.set(7, endLabel);
    }

    @Override
    public int getLastIndex() {
        // Returns -1 when there are no labels.
        return getLabels().size() - 1;
    }

    @Override
    public String getNoDataText() {
        return ResourceUtil.getString(R.string.no_data);
    }

    @Override
    public int getOffset() {
        return 0;
    }

    @Override
    public int getSpacing() {
        return ResourceUtil.getDimensionPixelSize(R.dimen.common_10dp);
    }
}
