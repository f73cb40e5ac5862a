package com.sollenex.fund.commonlib.model;

import java.util.List;

/**
 * What converting one fund into another allows: the fund's and the target's names, the order's
 * risk level (negative when not sent), the shares that may be converted (min, max), the shares
 * that must stay held (minHold), the time of the query (epoch milliseconds, checked when the
 * order is sent) and the conversion's rules as lines of html.
 */
public class TransformFundInfo {
    public String fdName;
    public String targetFdCode;
    public String targetFdName;
    public int riskLevel = -1;
    public double min;
    public double max;
    public double minHold;
    public long queryDate;
    public List<String> detail;
}
