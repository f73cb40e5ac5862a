/*
 * An axis with eight label slots, of which only the first and last are set, five ticks and a fixed
 * range padded by one eighteenth of the data span on each side.
 */
package com.sollenex.fund.commonlib.ui.widget.chart.axis;

import com.sollenex.fund.commonlib.ui.widget.chart.ChartSeries;

import java.util.ArrayList;
import java.util.List;

public class GrowthAxis extends BaseAxis {
    private List<ChartSeries> series = new ArrayList();

    public GrowthAxis() {
        this.labels = new ArrayList();
        // Eight blanks keep indices 0 and 7 valid for setEndLabels.
        for (int i = 0; i < 8; i++) {
            this.labels.add("");
        }
    }

    @Override
    public List<ChartSeries> getSeries() {
        return this.series;
    }

    @Override
    public List<String> getLabels() {
        return this.labels;
    }

    @Override
    public String formatValue(double value) {
        if (Double.isInfinite(value) || Double.isNaN(value)) {
            return "";
        }
        if (value > 0.0d) {
            // Only positive values gain a sign: 1.5 gives "+1.50", while 0 and -1.5 print as
            // "0.00" and "-1.50".
            return String.format("+%.2f", new Object[]{Double.valueOf(value)});
        }
        return String.format("%.2f", new Object[]{Double.valueOf(value)});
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
        // Only the first two entries are used, so the list must hold at least two.
        setEndLabels(list.get(0), list.get(1));
    }

    @Override
    public double getMax() {
        // Data from 1 to 19 spans 18, giving max 20 and min 0; with no data the span overflows, so
        // max is -Infinity, min is +Infinity, and formatValue shows both blank.
        return (super.getMax() - super.getMin()) / 18.0d + super.getMax();
    }

    @Override
    public double getMin() {
        return (-(super.getMax() - super.getMin())) / 18.0d + super.getMin();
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
