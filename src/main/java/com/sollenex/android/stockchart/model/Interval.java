package com.sollenex.android.stockchart.model;

/**
 * A price range [start, end] of the gap (缺口) calculation: the range a bar covers, or the part of
 * a gap between two bars that no later bar has filled.
 */
public class Interval {

    public double start;
    public double end;

    public Interval(double start, double end) {
        this.start = start;
        this.end = end;
    }
}
