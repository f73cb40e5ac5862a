/*
 * Holds one report's main financial indicators as public fields that Gson fills from snake_case
 * keys, with no getters or setters. Numbers are boxed, so each stays null when its key is absent
 * rather than reading as 0. F10MainIndicatorUIBean maps the same keys to String fields.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * @Desc 主要指标
 */
public class F10MainIndicatorBean implements Serializable {

    @SerializedName("report_date")
    @Expose
    public String reportDate;

    @SerializedName("currency")
    @Expose
    public String currency;

    @SerializedName("basic_eps")
    @Expose
    public Double basicEps;

    @SerializedName("np_per_share")
    @Expose
    public Double npPerShare;

    @SerializedName("dividend")
    @Expose
    public Double dividend;

    @SerializedName("net_sales_rate")
    @Expose
    public Double netSalesRate;

    @SerializedName("total_revenue")
    @Expose
    public Double totalRevenue;

    @SerializedName("operating_income_yoy")
    @Expose
    public Double operatingIncomeYoy; //营业收入同比

    @SerializedName("net_profit_atsopc")
    @Expose
    public Double netProfitAtsopc;

    @SerializedName("net_profit_atsopc_yoy")
    @Expose
    public Double netProfitAtsopcYoy; //归属于上市公司股东的净利润同比

    @SerializedName("gross_selling_rate")
    @Expose
    public Double grossSellingRate;

    @SerializedName("net_selling_rate")
    @Expose
    public Double netSellingRate;

    @SerializedName("avg_roe")
    @Expose
    public Double avgRoe;

    /**
     * avg_roe above and roe_avg here are distinct keys with their own fields, as are nav_ps and
     * navps below; each field is filled only from its own key.
     */
    @SerializedName("roe_avg")
    @Expose
    public Double roe_avg;

    @SerializedName("asset_liab_ratio")
    @Expose
    public Double assetLiabRatio;

    /**
     * Share counts are Long rather than Double, so a value with a fractional part makes Gson's
     * parse fail with JsonSyntaxException, and a missing key leaves null.
     */
    @SerializedName("total_shares")
    @Expose
    public Long totalShares;

    @SerializedName("float_shares")
    @Expose
    public Long floatShares;

    @SerializedName("pe_ttm")
    @Expose
    public Double peTTM;

    @SerializedName("pb")
    @Expose
    public Double pb;

    @SerializedName("market_capital")
    @Expose
    public Double marketCapital;

    @SerializedName("float_market_capital")
    @Expose
    public Double floatMarketCapital;

    @SerializedName("beps_anrpt")
    @Expose
    public Double bepsAnrpt;

    @SerializedName("nav_ps")
    @Expose
    public Double nav_ps;

    @SerializedName("navps")
    @Expose
    public Double navps;

    @SerializedName("tto")
    @Expose
    public Double tto;

    @SerializedName("plocyr")
    @Expose
    public Double plocyr;

    @SerializedName("eps_dlt")
    @Expose
    public Double eps_dlt;

    @SerializedName("dividend_yield")
    @Expose
    public Double dividendYield;

    /**
     * Key pe_lyr is stored in a field named pePyr; search for it by key, not by field name.
     */
    @SerializedName("pe_lyr")
    @Expose
    public Double pePyr;

    @SerializedName("goodwill_in_net_assets")
    @Expose
    public Double goodwillInNetAssets; //商誉

    @SerializedName("pledge_ratio")
    @Expose
    public Double pledgeRatio; //股票质押率



}
