package com.sollenex.fund.commonlib.model;

import java.util.List;

/**
 * A fund's net value as computed during the trading day: the day (epoch milliseconds, 0 when not
 * sent) and one point per computed time, with the value and its change in percent.
 */
public class ComputeNav {
    public long date;
    public List<Nav> items;

    public static class Nav {
        public long time;
        public double nav;
        public double percentage;
    }
}
