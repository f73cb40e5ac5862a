/*
 * Checks how TDUtils sorts a duration in milliseconds into a labelled range. Each call returns a
 * one-entry map from the range's label to one of the TDUtils time constants. Call times and wait
 * times are cut at different bounds.
 */
package com.pingan.pavideo.main.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Collections;

public class TDUtilsTest {

    @Test
    public void callTimesFallInTheirRanges() {
        // Each neighbouring pair pins a bound: 29 999 ms is still in the lowest range and 30 000
        // ms is the first value of the next, so a lower bound belongs to its own range.
        assertEquals(Collections.singletonMap("0~30s", TDUtils.TIME_30S), TDUtils.getCallTime(29_999));
        assertEquals(Collections.singletonMap("30s~1min", TDUtils.TIME_1M), TDUtils.getCallTime(30_000));
        assertEquals(Collections.singletonMap("5~10min", TDUtils.TIME_10M), TDUtils.getCallTime(599_999));
        assertEquals(Collections.singletonMap("10min以上", TDUtils.TIME_10M_UP), TDUtils.getCallTime(600_000));
        // no time at all lands in the top range
        assertEquals(Collections.singletonMap("10min以上", TDUtils.TIME_10M_UP), TDUtils.getCallTime(0));
    }

    @Test
    public void waitTimesUseTheirOwnRanges() {
        // Wait ranges reuse the constants under other labels: 20 s is labelled 15~30s yet carries
        // TIME_1M, and 5 min and up carries TIME_10M.
        assertEquals(Collections.singletonMap("15~30s", TDUtils.TIME_1M), TDUtils.getWaitTime(20_000));
        assertEquals(Collections.singletonMap("1~5min", TDUtils.TIME_5M), TDUtils.getWaitTime(299_999));
        assertEquals(Collections.singletonMap("5min以上", TDUtils.TIME_10M), TDUtils.getWaitTime(300_000));
    }
}
