/*
 * Mutable holder for one chart series: its line color and style, lists of plotted and raw values,
 * dates and labels, and a series name.
 */
package com.sollenex.android.stockmodule.fund.FundChart;

import java.util.ArrayList;
import java.util.List;

public class FundChartData {
    public int lineColor;

    public int lineStyle;

    public List<Double> values = new ArrayList<>();

    public List<String> dates = new ArrayList<>();

    public List<String> labels = new ArrayList<>();

    public List<Double> rawValues = new ArrayList<>();

    public String name;
}
