/*
 * Pairs a holding's name with its percentage, kept as a string.
 */
package com.sollenex.fund.commonlib.model.fund;

public class FundStock {
    public String name;
    public String percent;
}
