package com.sollenex.chart.data;

import java.util.List;

/**
 * The series a SimpleBarChart draws, one bar of each series per x slot.
 */
public class BarData {
    private final List<BarSeries> seriesList;

    public BarData(List<? extends BarSeries> seriesList) {
        this.seriesList = (List<BarSeries>) seriesList;
    }

    public List<BarSeries> getSeriesList() {
        return seriesList;
    }
}
