/*
 * Sliding window of doubles that holds at most limit of the newest values plus their running sum,
 * so averages cost one division while max and min still scan the list.
 */
package com.sollenex.android.stockchart.algorithm.calculate;

import java.util.Collections;
import java.util.LinkedList;

public class LimitedSizeQueue extends LinkedList<Double> {

    private final int limit;

    private double sum;

    private int length;

    public LimitedSizeQueue(int limit) {
        this.limit = limit;
    }

    @Override
    public boolean add(Double item) {
        super.add(item);
        length++;
        sum += item;

        // Past the limit, the head (the oldest value) is dropped and subtracted. With a limit
        // below 1, the window is empty again after every add.
        if (length > limit) {
            sum -= super.remove();
            length--;
        }
        return true;
    }

    /**
     * Returns the sum of the held values divided by the given period.
     */
    public double getAvg(int period){
        return sum/period;
    }

    public double getAvg(){
        return sum/ length;
    }

    public double getHigh(){
        return Collections.max(this);
    }
    public double getLow(){
        return Collections.min(this);
    }

}
