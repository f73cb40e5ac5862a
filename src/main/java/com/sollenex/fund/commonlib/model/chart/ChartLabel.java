package com.sollenex.fund.commonlib.model.chart;

/** A line of text drawn in the middle of a ring chart, with its size in pixels and its colour. */
public class ChartLabel {
    public final String text;
    public final int textSize;
    public final int color;

    public ChartLabel(String text, int textSize, int color) {
        this.text = text;
        this.textSize = textSize;
        this.color = color;
    }
}
