package com.sollenex.chart.formatter;

/**
 * Turns an axis value into its label text.
 */
public interface ValueFormatter {
    String format(float value);
}
