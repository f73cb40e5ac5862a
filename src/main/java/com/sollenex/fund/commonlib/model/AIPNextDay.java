package com.sollenex.fund.commonlib.model;

/**
 * Next execution day of an automatic investment plan.
 */
public class AIPNextDay {
    public long next_execute_date_ts;
}
