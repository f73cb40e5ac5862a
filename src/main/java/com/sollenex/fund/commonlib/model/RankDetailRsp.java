package com.sollenex.fund.commonlib.model;

/**
 * Reply of the bzb ranking detail request.
 */
public class RankDetailRsp {
}
