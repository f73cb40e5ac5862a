/*
 * Abstract source of x-axis labels and chart series; getXCount counts the labels and returns 0 for
 * a null list.
 */
package com.sollenex.fund.commonlib.ui.widget.chart.evaChart;

import java.util.List;

abstract public class EvaChartAdapter2 {
    abstract public List<String> getXLabels();

    public int getXCount() {
        return getXLabels() == null ? 0 : getXLabels().size();
    }

    abstract public List<ChartSeries> getSeries();

}
