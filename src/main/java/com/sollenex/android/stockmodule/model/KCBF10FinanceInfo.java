/*
 * Holds one reporting period of a company's financial figures as Gson reads them from JSON: a
 * report date string plus eight numeric measures such as revenue, net profit, their growth rates,
 * per-share figures and weighted return on equity. Every numeric field is a boxed Double, so a key
 * missing from the JSON leaves that field null rather than zero. Fields are named in snake_case
 * and accessors in camelCase, and each getter or setter only reads or writes its one field.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;

/**
 * < br> 财务数据
 */
public class KCBF10FinanceInfo {
    //1、发布时间
    @Expose
    private String report_date;
    //2、营业收入
    @Expose
    private Double total_revenue;
    //3、营业收入增长率
    @Expose
    private Double operating_income_yoy;
    //4、归属母公司股东的净利润
    @Expose
    private Double net_profit_atsopc;
    //5、归属母公司股东的净利润增长(%)
    @Expose
    private Double net_profit_atsopc_yoy;
    //6、基本每股收益
    @Expose
    private Double basic_eps;
    //7、每股净资产
    @Expose
    private Double np_per_share;
    //8、每股经营现金流量
    @Expose
    private Double operate_cash_flow_ps;
    //9、净资产收益率（加权）
    @Expose
    private Double avg_roe;

    /**
     * Returns null when the revenue key was absent, so unboxing the result into a double without a
     * null check throws NullPointerException.
     */
    public Double getTotalRevenue() {
        return total_revenue;
    }

    public void setTotalRevenue(Double total_revenue) {
        this.total_revenue = total_revenue;
    }

    public Double getOperatingIncomeYoy() {
        return operating_income_yoy;
    }

    public void setOperatingIncomeYoy(Double operating_income_yoy) {
        this.operating_income_yoy = operating_income_yoy;
    }

    public Double getNetProfitAtsopc() {
        return net_profit_atsopc;
    }

    public void setNetProfitAtsopc(Double net_profit_atsopc) {
        this.net_profit_atsopc = net_profit_atsopc;
    }

    public Double getNetProfitAtsopcYoy() {
        return net_profit_atsopc_yoy;
    }

    public void setNetProfitAtsopcYoy(Double net_profit_atsopc_yoy) {
        this.net_profit_atsopc_yoy = net_profit_atsopc_yoy;
    }

    public Double getBasicEps() {
        return basic_eps;
    }

    public void setBasicEps(Double basic_eps) {
        this.basic_eps = basic_eps;
    }

    public Double getNpPerShare() {
        return np_per_share;
    }

    public void setNpPerShare(Double np_per_share) {
        this.np_per_share = np_per_share;
    }

    public Double getOperateCashFlowPs() {
        return operate_cash_flow_ps;
    }

    public void setOperateCashFlowPs(Double operate_cash_flow_ps) {
        this.operate_cash_flow_ps = operate_cash_flow_ps;
    }

    public Double getAvgRoe() {
        return avg_roe;
    }

    public void setAvgRoe(Double avg_roe) {
        this.avg_roe = avg_roe;
    }

    /**
     * The date stays exactly as the server's string, with no parsing or format check here.
     */
    public String getReportDate() {
        return report_date;
    }

    public void setReportDate(String report_date) {
        this.report_date = report_date;
    }
}
