/*
 * Share figures default to NaN, so an unset value differs from 0; test with Double.isNaN, since
 * NaN never equals itself.
 */
package com.sollenex.fund.commonlib.model.fund;

public class FundUnitChangeRsp {
    public double appl_shares = Double.NaN;
    public String appl_shares_str;
    public String end_date;
    public double end_shares_merge = Double.NaN;
    public String end_shares_merge_str;
    public String redeem_share_str;
    public double redeem_shares = Double.NaN;
}
