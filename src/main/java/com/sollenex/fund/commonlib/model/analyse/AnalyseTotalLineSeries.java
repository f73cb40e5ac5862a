/*
 * Extends ChartSeries with two string lists, total_gains and daily_gains, each starting empty
 * rather than null.
 */
package com.sollenex.fund.commonlib.model.analyse;

import com.sollenex.fund.commonlib.ui.widget.chart.ChartSeries;

import java.util.ArrayList;
import java.util.List;

public class AnalyseTotalLineSeries extends ChartSeries {


    public List<String> total_gains = new ArrayList<>();
    public List<String> daily_gains = new ArrayList<>();

}
