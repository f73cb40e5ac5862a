/*
 * Mutable holder for one chart series: values with matching labels, sub-labels and percents by
 * index, plus a type, name and order.
 */
package com.sollenex.fund.commonlib.ui.widget.chart.evaChart;

import java.util.ArrayList;
import java.util.List;

public class ChartSeries {
    public List<Double> values = new ArrayList<>();
    public List<String> labels = new ArrayList<>();
    public List<String> subLabels = new ArrayList<>();

    public List<Double> percents = new ArrayList<>();

    public int type = 0;
    public String name;
    public int order;
}
