/*
 * Keeps one series' bars and three colours, with defaults set in the fields; getColor picks one of
 * them by an entry's trend, and SimpleBarChart paints each bar with it and, when no value text
 * colour is set, its value text too.
 */
package com.sollenex.chart.data;

import java.util.List;

/**
 * A named list of bars with the colours of rising, falling and flat bars.
 */
public class BarSeries {
    private final String name;
    private final List<BarEntry> entries;
    private int riseColor = 0xFFE14B4B;
    private int fallColor = 0xFF1AA15F;
    private int flatColor = 0xFF666666;

    public BarSeries(String name, List<? extends BarEntry> entries) {
        this.name = name;
        this.entries = (List<BarEntry>) entries;
    }

    public String getName() {
        return name;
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

    /**
     * Only the sign of the trend counts: a trend of 2 picks riseColor just like 1, and an entry
     * with no trend and value -0.5 gets fallColor.
     */
    public int getColor(BarEntry entry) {
        int trend = entry.getTrend();
        return trend > 0 ? riseColor : trend < 0 ? fallColor : flatColor;
    }
}
