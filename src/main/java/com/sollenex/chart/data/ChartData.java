/*
 * Holds a chart's list of data sets, starting empty; setDataSets replaces the list and getDataSets
 * returns the held list itself.
 */
package com.sollenex.chart.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The data sets a chart draws.
 */
public class ChartData {
    private List<ChartDataSet> dataSets = new ArrayList<>();

    public List<ChartDataSet> getDataSets() {
        return dataSets;
    }

    public void setDataSets(List<ChartDataSet> dataSets) {
        this.dataSets = dataSets;
    }
}
