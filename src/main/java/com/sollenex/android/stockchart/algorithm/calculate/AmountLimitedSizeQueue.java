/*
 * Sliding window of doubles that keeps at most limit of the newest values plus their running sum,
 * so an average costs one division instead of a pass over the window.
 */
package com.sollenex.android.stockchart.algorithm.calculate;

import java.util.Collections;
import java.util.LinkedList;

public class AmountLimitedSizeQueue extends LinkedList<Double> {

    private final int limit;

    private double sum;

    private long length;

    public AmountLimitedSizeQueue(int limit) {
        this.limit = limit;
    }

    @Override
    public boolean add(Double item) {
        super.add(item);
        length++;
        sum += item;

        // Once the window overflows, the head (the oldest value) is removed and subtracted, so sum
        // always equals the values still held.
        if (length > limit) {
            sum -= super.remove();
            length--;
        }
        return true;
    }

    /**
     * Returns the average of the held values; the argument is ignored.
     */
    public double getAvg(int period){
        return (double) sum/length;
    }

    public double getAvg(){
        return (double) sum/ length;
    }

    public double getHigh(){
        return Collections.max(this);
    }
    public double getLow(){
        return Collections.min(this);
    }

    public double getSum() {
        return sum;
    }

}
