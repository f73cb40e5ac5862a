package com.sollenex.chart.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The bars of one series, with the colours of rising, falling and flat bars.
 */
public class BarDataSet {
    private final String label;
    private final List<BarEntry> entries;
    private int riseColor = 0xFFE03C3C;
    private int fallColor = 0xFF1BA35A;
    private int flatColor = 0xFF666666;

    public BarDataSet(String label, List<? extends BarEntry> entries) {
        this.label = label;
        this.entries = entries == null ? new ArrayList<BarEntry>() : new ArrayList<BarEntry>(entries);
    }

    public String getLabel() {
        return label;
    }

    public List<BarEntry> getEntries() {
        return entries;
    }

    public void setRiseColor(int riseColor) {
        this.riseColor = riseColor;
    }

    public void setFallColor(int fallColor) {
        this.fallColor = fallColor;
    }

    public void setFlatColor(int flatColor) {
        this.flatColor = flatColor;
    }

    public int getColor(BarEntry entry) {
        int trend = entry.getTrend();
        return trend > 0 ? riseColor : trend < 0 ? fallColor : flatColor;
    }
}
