/*
 * Names integer status codes; the values skip numbers, so they are codes, not array indexes.
 */
package com.sollenex.fund.commonlib.model.fund;

public class FundStatus {
    public final static int NORMAL = 1;
    public final static int STOP = 3;
    public final static int BUY_FIRST = 4;
    public final static int STOP_BUY_FIRST = 11;
    public final static int CLOSE = 12;
}
