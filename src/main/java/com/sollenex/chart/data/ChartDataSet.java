package com.sollenex.chart.data;

import java.util.List;

/**
 * A labelled list of the values one line or bar group of a chart draws.
 */
public class ChartDataSet {
    private final String label;
    private final List<?> entries;

    public ChartDataSet(String label, List<?> entries) {
        this.label = label;
        this.entries = entries;
    }

    public String getLabel() {
        return label;
    }

    public List<?> getEntries() {
        return entries;
    }
}
