/*
 * Holds one dated point of fund, average and HS300 percent and net values, plus a flag string.
 */
package com.sollenex.fund.commonlib.model.fund;

public class FundGrowth {
    public String date;
    public double grPer;
    public double hs300Per;
    public double grNav;
    public double avgNav;
    public double hs300Nav;
    public double avgPer;
    public String pointFlag;
}
