/*
 * Holds one dividend entry: record and pay dates as longs, plus the amount.
 */
package com.sollenex.fund.commonlib.model.fund;

public class FundDivs {
    public long record_date;
    public long pay_date;
    public double div;
}
