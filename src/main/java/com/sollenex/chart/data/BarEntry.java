package com.sollenex.chart.data;

/**
 * One bar: its x label and value. The trend (1 rise, -1 fall, 0 flat) picks the series colour;
 * without one the sign of the value does.
 */
public class BarEntry {
    private final String label;
    private final float value;
    private Integer trend;

    public BarEntry(String label, float value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public float getValue() {
        return value;
    }

    public void setTrend(int trend) {
        this.trend = trend;
    }

    public int getTrend() {
        return trend != null ? trend : (int) Math.signum(value);
    }
}
