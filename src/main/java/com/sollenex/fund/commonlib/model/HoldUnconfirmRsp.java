package com.sollenex.fund.commonlib.model;

/**
 * Number of the user's trades that are still being confirmed.
 */
public class HoldUnconfirmRsp {
    public int count;
}
