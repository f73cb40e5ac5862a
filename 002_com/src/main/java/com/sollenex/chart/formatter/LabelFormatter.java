package com.sollenex.chart.formatter;

/**
 * Turns an axis value into the text drawn for it.
 */
public interface LabelFormatter {
    String format(float value);
}
