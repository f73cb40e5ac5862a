/*
 * Carries the same nine financial fields as KCBF10FinanceInfo, under the same names, but types
 * each one as a String so the values can be held as display text. Nothing in this class converts
 * between the two, so whoever fills it decides the formatting, and a field that is never set stays
 * null.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

/**
 * Because the field names match KCBF10FinanceInfo, Gson would read the same JSON keys into this
 * class, and a value sent as a JSON number would be kept as the number's text.
 */
public class KCBF10FinanceInfoForUI {
    //1、发布时间
    @Expose
    private String report_date;
    //2、营业收入
    @Expose
    private String total_revenue;
    //3、营业收入增长率
    @Expose
    private String operating_income_yoy;
    //4、归属母公司股东的净利润
    @Expose
    private String net_profit_atsopc;
    //5、归属母公司股东的净利润增长(%)
    @Expose
    private String net_profit_atsopc_yoy;
    //6、基本每股收益
    @Expose
    private String basic_eps;
    //7、每股净资产
    @Expose
    private String np_per_share;
    //8、每股经营现金流量
    @Expose
    private String operate_cash_flow_ps;
    //9、净资产收益率（加权）
    @Expose
    private String avg_roe;

    /**
     * Holds whatever text the setter received; no unit, sign or rounding is added here.
     */
    public String getTotalRevenue() {
        return total_revenue;
    }

    public void setTotalRevenue(String total_revenue) {
        this.total_revenue = total_revenue;
    }

    public String getOperatingIncomeYoy() {
        return operating_income_yoy;
    }

    public void setOperatingIncomeYoy(String operating_income_yoy) {
        this.operating_income_yoy = operating_income_yoy;
    }

    public String getNetProfitAtsopc() {
        return net_profit_atsopc;
    }

    public void setNetProfitAtsopc(String net_profit_atsopc) {
        this.net_profit_atsopc = net_profit_atsopc;
    }

    public String getNetProfitAtsopcYoy() {
        return net_profit_atsopc_yoy;
    }

    public void setNetProfitAtsopcYoy(String net_profit_atsopc_yoy) {
        this.net_profit_atsopc_yoy = net_profit_atsopc_yoy;
    }

    public String getBasicEps() {
        return basic_eps;
    }

    public void setBasicEps(String basic_eps) {
        this.basic_eps = basic_eps;
    }

    public String getNpPerShare() {
        return np_per_share;
    }

    public void setNpPerShare(String np_per_share) {
        this.np_per_share = np_per_share;
    }

    public String getOperateCashFlowPs() {
        return operate_cash_flow_ps;
    }

    public void setOperateCashFlowPs(String operate_cash_flow_ps) {
        this.operate_cash_flow_ps = operate_cash_flow_ps;
    }

    /**
     * Like every field here, this is null until a setter or Gson assigns it, so display code
     * should handle null.
     */
    public String getAvgRoe() {
        return avg_roe;
    }

    public void setAvgRoe(String avg_roe) {
        this.avg_roe = avg_roe;
    }

    public String getReportDate() {
        return report_date;
    }

    public void setReportDate(String report_date) {
        this.report_date = report_date;
    }



}
