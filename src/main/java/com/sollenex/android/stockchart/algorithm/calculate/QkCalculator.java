/*
 * Finds the unfilled part of each price gap between neighbouring bars. Walking from the last bar
 * back to the second, it keeps a sorted, merged union of the low–high ranges of the current bar
 * and every bar after it. When the current bar's range lies wholly above or below the previous
 * bar's, the gap between them is clipped against that union. The uncovered pieces are stored on
 * the previous bar as QKs, and bars without a gap keep whatever QKs they had. A null list or fewer
 * than two bars returns at once; exceptions are logged.
 */
package com.sollenex.android.stockchart.algorithm.calculate;

import android.util.Log;

import com.sollenex.android.stockchart.model.Interval;
import com.sollenex.android.stockchart.model.KlineData;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class QkCalculator {

    /**
     * Orders intervals by ascending start; ends are not compared.
     */
    private class IntervalComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            Interval a = (Interval) o1;
            Interval b = (Interval) o2;
            return compareStart(a, b);
        }

        public int compareStart(Interval i1, Interval i2) {
            return Double.compare(i1.start, i2.start);
        }
    }

    public void calculate(List<KlineData> kLinesStack) {
        try {
            if (kLinesStack == null || kLinesStack.size() < 2) {
                return;
            }

            LinkedList<Interval> intervalQueue = new LinkedList();
            int i = kLinesStack.size() - 1;
            while(i > 0) {
                KlineData cur = kLinesStack.get(i);
                Interval curInterval = new Interval(cur.low, cur.high);
                intervalQueue = this.mergeInterval(intervalQueue, curInterval);
                KlineData pre = kLinesStack.get(i - 1);
                if (cur.low > pre.high)
                {
                    Interval range = new Interval(pre.high, cur.low);
                    List<Interval> intervals = gapsOf(range, intervalQueue);
                    pre.QKs = intervals;
                }
                else if (cur.high < pre.low)
                {
                    Interval range = new Interval(cur.high, pre.low);
                    List<Interval> intervals = gapsOf(range, intervalQueue);
                    pre.QKs = intervals;
                }
                --i;
            }

        } catch (Exception e) {
            Log.e("calculate", "calculate QKCalculater error", e);
        }
    }

    /**
     * Walks the sorted, non-overlapping union, with actual as the lowest point of the gap not yet
     * known to be covered. Example: gap [10, 12] against the union [[11, 20]] yields [[10, 11]].
     */
    private static List<Interval> gapsOf(Interval inter, LinkedList<Interval> intervalQueue)
    {
        LinkedList<Interval> intervals = new LinkedList();
        double actual = inter.start;
        for (Interval it : intervalQueue)
        {
            if (it.start >= inter.end) {
                if (actual < inter.end) {
                    intervals.add(new Interval(actual, inter.end));
                }
                return intervals;
            }
            if (it.start > actual) {
                intervals.add(new Interval(actual, it.start));
                if (it.end < inter.end) {
                    actual = it.end;
                    continue;
                }
                return intervals;
            }
            // Here the interval starts at or below actual: advance past it if it ends inside the
            // gap, and stop if it covers the rest. One that ends below actual is skipped.
            if ((it.end >= actual) && (it.end <= inter.end)) {
                actual = it.end;
            } else {
                if (it.end > inter.end) {
                    return intervals;
                }
            }
        }
        if (actual < inter.end) {
            intervals.add(new Interval(actual, inter.end));
        }
        return intervals;
    }

    private LinkedList<Interval> mergeInterval(List<Interval> intervals, Interval newInterval)
    {
        intervals.add(newInterval);
        Collections.sort(intervals, new IntervalComparator());

        LinkedList<Interval> result = new LinkedList();
        for (Interval inter : intervals) {
            // Touching intervals merge too, since only end < start keeps them apart. Merging
            // extends the kept interval's end in place.
            if ((result.isEmpty()) || (result.getLast().end < inter.start))
            {
                result.add(inter);
            }
            else
            {
                Interval interval = result.getLast();
                interval.end = Math.max(interval.end, inter.end);
            }
        }
        return result;
    }

}
