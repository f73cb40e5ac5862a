package org.a.b;

/**
 * Stand-in for the obfuscated SeriesSelection of the chart library fork the older quote screen
 * draws with (an AChartEngine-like library, not served): the point a touch selected.
 */
public class c {
    /** The point's index in its series. */
    public int a;

    public c(int index) {
        this.a = index;
    }
}
