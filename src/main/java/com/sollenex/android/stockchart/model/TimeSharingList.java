/*
 * Gson holder for two lists of time-sharing points, items and after, with lastClose, high, low,
 * symbol and intervals; totalItems carries no @Expose.
 */
package com.sollenex.android.stockchart.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class TimeSharingList {

    @Expose public List<TimeSharing> items;
    @Expose public List<TimeSharing> after;
    @Expose public double lastClose;
    @Expose public Double high;
    @Expose public Double low;
    @Expose public String symbol;

    @Expose public List<TimeSharingInterval> interval;

    public List<TimeSharing> totalItems;
}
