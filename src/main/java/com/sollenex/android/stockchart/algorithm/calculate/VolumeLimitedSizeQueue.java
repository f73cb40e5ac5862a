package com.sollenex.android.stockchart.algorithm.calculate;

import java.util.LinkedList;

/**
 * Fixed-size window of volumes with a running sum, as AmountLimitedSizeQueue for amounts. Once
 * the limit is passed, the oldest volume is dropped.
 */
public class VolumeLimitedSizeQueue extends LinkedList<Long> {

    private final int limit;

    private long sum;

    public VolumeLimitedSizeQueue(int limit) {
        this.limit = limit;
    }

    @Override
    public boolean add(Long item) {
        super.add(item);
        sum += item;
        if (size() > limit) {
            sum -= super.remove();
        }
        return true;
    }

    /** the mean of the held volumes */
    public double getAvg() {
        return (double) sum / size();
    }
}
