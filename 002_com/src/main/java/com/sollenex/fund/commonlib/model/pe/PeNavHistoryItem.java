package com.sollenex.fund.commonlib.model.pe;

/**
 * One net value of a private fund, with its growth rate.
 */
public class PeNavHistoryItem {
    public long endDate;
    public double netValue;
    public double acNetValue;
    public double rate;
}
