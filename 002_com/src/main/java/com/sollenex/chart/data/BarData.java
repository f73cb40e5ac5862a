package com.sollenex.chart.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The series a bar chart draws side by side.
 */
public class BarData {
    private final List<BarDataSet> dataSets;

    public BarData(List<? extends BarDataSet> dataSets) {
        this.dataSets = dataSets == null ? new ArrayList<BarDataSet>() : new ArrayList<BarDataSet>(dataSets);
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }

    public int getEntryCount() {
        int count = 0;
        for (BarDataSet set : dataSets) {
            count = Math.max(count, set.getEntries().size());
        }
        return count;
    }
}
