package com.sollenex.fund.commonlib.fundutils;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;

/**
 * Text and color of a rate given in percent: a positive rate is shown with "+" in the up color, a
 * negative one in the down color, zero and a missing rate (NaN) in the balance color.
 */
public class RateFormatUtils {

    /** Two decimals and "%", "+" before a positive rate; "--" for NaN. */
    public static String formatRate(double rate) {
        if (Double.isNaN(rate)) {
            return "--";
        }
        return (rate > 0 ? "+" : "") + FundStringUtil.formatTwoDecimals(rate) + "%";
    }

    public static int getRateColor(double rate) {
        if (rate > 0) {
            return ResourceUtil.getColor(R.color.dj_fund_up);
        } else if (rate < 0) {
            return ResourceUtil.getColor(R.color.dj_fund_down);
        }
        return ResourceUtil.getColor(R.color.dj_fund_balance);
    }

    /** Color of a change of value; same rule as a rate. */
    public static int getChangeColor(double change) {
        return getRateColor(change);
    }

    /** Color of a rate given as text; text that is no number gets the balance color. */
    public static int getRateColorByText(String rate) {
        return getRateColor(FundStringUtil.parseFloatOrNaN(rate));
    }
}
