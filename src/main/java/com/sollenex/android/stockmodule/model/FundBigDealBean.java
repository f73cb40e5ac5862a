/*
 * Gson-mapped record of one large trade; every numeric field is a primitive, so a key missing from
 * the JSON leaves it at 0 rather than null.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

public class FundBigDealBean {
    @Expose
    public double vol;      // 成交量
    @Expose
    public double trans_amt;// 成交额
    @Expose
    public double trans_price;// 成交价
    @Expose
    public double premium_rat;// 溢价率
    @Expose
    public long td_date;
    @Expose
    public String buy_branch_org_name;
    @Expose
    public String sell_branch_org_name;

}
