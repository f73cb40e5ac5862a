package com.sollenex.fund.commonlib.model.chart;

/** One slice of a pie chart: its share in percent, its name and its colour. */
public class PieChartBean {
    public final double percent;
    public final String name;
    public final int color;

    public PieChartBean(double percent, String name, int color) {
        this.percent = percent;
        this.name = name;
        this.color = color;
    }
}
