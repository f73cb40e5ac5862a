package com.sollenex.fund.commonlib.model.pe;

/**
 * One net value of a private fund, with its growth rate.
 */
public class PeNavHistoryItem {
    public String endDate;
    public Double netValue;
    public Double acNetValue;
    public Double rate;
}
