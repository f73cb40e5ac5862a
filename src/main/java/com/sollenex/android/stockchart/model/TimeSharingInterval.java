package com.sollenex.android.stockchart.model;

/**
 * A trading interval of the time-sharing chart (the "interval" list of the minute quote answer).
 * No chart of the build reads its fields yet.
 */
public class TimeSharingInterval {
}
