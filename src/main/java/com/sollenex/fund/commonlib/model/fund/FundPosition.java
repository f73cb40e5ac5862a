/*
 * Holds a fund's asset split as four float percentages, each starting at 0, plus its stock list.
 */
package com.sollenex.fund.commonlib.model.fund;

import java.util.List;

public class FundPosition {
    public float stockPercent = 0;
    public float bondPercent = 0;
    public float cashPercent = 0;
    public float otherPercent = 0;
    public List<FundStock> stock_list;
}
