/*
 * Maps the same JSON keys as F10MainIndicatorBean, but every value is a String, so it can hold
 * formatted text as well as raw values. When Gson reads a JSON number into one of these fields it
 * keeps the number's text, so 1.5 becomes "1.5", and an absent key stays null. Fields are a mix of
 * private ones behind getters and public ones that also have getters and setters. Several field
 * names differ from the Double bean for the same key, so copying between the two has to go by key,
 * not by field name.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * @Desc 主要指标
 */
public class F10MainIndicatorUIBean implements Serializable {

    @SerializedName("report_date")
    @Expose
    private String reportDate;

    @SerializedName("currency")
    @Expose
    private String currency;

    @SerializedName("basic_eps")
    @Expose
    private String basicEps;

    @SerializedName("np_per_share")
    @Expose
    private String npPerShare;

    /**
     * Public, unlike its neighbours, and also reachable through getDividend and setDividend; both
     * routes read and write the same field.
     */
    @SerializedName("dividend")
    @Expose
    public String dividend;

    @SerializedName("net_sales_rate")
    @Expose
    private String netSalesRate;

    @SerializedName("total_revenue")
    @Expose
    private String totalRevenue;

    @SerializedName("operating_income_yoy")
    @Expose
    private String operatingIncomeYoy; //营业收入同比

    @SerializedName("net_profit_atsopc")
    @Expose
    private String netProfitAtsopc;

    @SerializedName("net_profit_atsopc_yoy")
    @Expose
    private String netProfitAtsopcYoy; //归属于上市公司股东的净利润同比

    @SerializedName("gross_selling_rate")
    @Expose
    private String grossSellingRate;

    @SerializedName("net_selling_rate")
    @Expose
    private String netSellingRate;

    @SerializedName("avg_roe")
    @Expose
    private String avgRoe;

    /**
     * Key roe_avg is held in roeAvg here but in roe_avg in F10MainIndicatorBean; avg_roe is a
     * separate field above.
     */
    @SerializedName("roe_avg")
    @Expose
    public String roeAvg;

    @SerializedName("asset_liab_ratio")
    @Expose
    private String assetLiabRatio;

    /**
     * String here where the other bean uses Long, so a share count keeps its JSON text and is not
     * checked for Long range or a fractional part.
     */
    @SerializedName("total_shares")
    @Expose
    private String totalShares;

    @SerializedName("float_shares")
    @Expose
    private String floatShares;

    @SerializedName("pe_ttm")
    @Expose
    private String peTTM;

    @SerializedName("pb")
    @Expose
    private String pb;

    @SerializedName("market_capital")
    @Expose
    private String marketCapital;

    @SerializedName("float_market_capital")
    @Expose
    private String floatMarketCapital;

    @SerializedName("beps_anrpt")
    @Expose
    public String bepsAnrpt;

    /**
     * Key nav_ps lands in navUsPs, while navps below is a different key; in F10MainIndicatorBean
     * the same keys fill nav_ps and navps.
     */
    @SerializedName("nav_ps")
    @Expose
    public String navUsPs;

    @SerializedName("navps")
    @Expose
    public String navps;

    @SerializedName("tto")
    @Expose
    public String tto;

    @SerializedName("plocyr")
    @Expose
    public String plocyr;

    /**
     * eps_dlt is held in epsDlt here and in eps_dlt in the other bean.
     */
    @SerializedName("eps_dlt")
    @Expose
    public String epsDlt;

    @SerializedName("dividend_yield")
    @Expose
    public String dividendYield;



    /**
     * Key pe_lyr is held in a field named pePyr, here as in F10MainIndicatorBean.
     */
    @SerializedName("pe_lyr")
    @Expose
    public String pePyr;

    @SerializedName("goodwill_in_net_assets")
    @Expose
    public String goodwillInNetAssets; //商誉

    @SerializedName("pledge_ratio")
    @Expose
    public String pledgeRatio; //股票质押率

    public String getReportDate() {
        return reportDate;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }


    public String getBasicEps() {
        return basicEps;
    }

    public void setBasicEps(String basicEps) {
        this.basicEps = basicEps;
    }

    public String getNpPerShare() {
        return npPerShare;
    }

    public void setNpPerShare(String npPerShare) {
        this.npPerShare = npPerShare;
    }


    public String getTotalRevenue() {
        return totalRevenue;
    }

    public void setTotalRevenue(String totalRevenue) {
        this.totalRevenue = totalRevenue;
    }

    public String getOperatingIncomeYoy() {
        return operatingIncomeYoy;
    }

    public void setOperatingIncomeYoy(String operatingIncomeYoy) {
        this.operatingIncomeYoy = operatingIncomeYoy;
    }

    public String getNetProfitAtsopc() {
        return netProfitAtsopc;
    }

    public void setNetProfitAtsopc(String netProfitAtsopc) {
        this.netProfitAtsopc = netProfitAtsopc;
    }

    public String getNetProfitAtsopcYoy() {
        return netProfitAtsopcYoy;
    }

    public void setNetProfitAtsopcYoy(String netProfitAtsopcYoy) {
        this.netProfitAtsopcYoy = netProfitAtsopcYoy;
    }

    public String getGrossSellingRate() {
        return grossSellingRate;
    }

    public void setGrossSellingRate(String grossSellingRate) {
        this.grossSellingRate = grossSellingRate;
    }

    public String getNetSellingRate() {
        return netSellingRate;
    }

    public void setNetSellingRate(String netSellingRate) {
        this.netSellingRate = netSellingRate;
    }

    public String getAvgRoe() {
        return avgRoe;
    }

    public void setAvgRoe(String avgRoe) {
        this.avgRoe = avgRoe;
    }

    public String getAssetLiabRatio() {
        return assetLiabRatio;
    }

    public void setAssetLiabRatio(String assetLiabRatio) {
        this.assetLiabRatio = assetLiabRatio;
    }


    public String getTotalShares() {
        return totalShares;
    }

    public void setTotalShares(String totalShares) {
        this.totalShares = totalShares;
    }

    public String getFloatShares() {
        return floatShares;
    }

    public void setFloatShares(String floatShares) {
        this.floatShares = floatShares;
    }

    public String getPeTTM() {
        return peTTM;
    }

    public void setPeTTM(String peTTM) {
        this.peTTM = peTTM;
    }

    public String getPb() {
        return pb;
    }

    public void setPb(String pb) {
        this.pb = pb;
    }

    public String getMarketCapital() {
        return marketCapital;
    }

    public void setMarketCapital(String marketCapital) {
        this.marketCapital = marketCapital;
    }

    public String getFloatMarketCapital() {
        return floatMarketCapital;
    }

    public void setFloatMarketCapital(String floatMarketCapital) {
        this.floatMarketCapital = floatMarketCapital;
    }


    /**
     * No method here combines currency with any amount, so code that formats money must read it
     * separately.
     */
    public String getCurrency() {
        return currency;
    }
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Returns the pe_lyr value.
     */
    public String getPePyr() {
        return pePyr;
    }

    public void setPePyr(String pePyr) {
        this.pePyr = pePyr;
    }




    public String getBepsAnrpt() {
        return bepsAnrpt;
    }

    public void setBepsAnrpt(String bepsAnrpt) {
        this.bepsAnrpt = bepsAnrpt;
    }

    public String getNavps() {
        return navps;
    }

    public void setNavps(String navps) {
        this.navps = navps;
    }

    public String getTto() {
        return tto;
    }

    public void setTto(String tto) {
        this.tto = tto;
    }

    public String getPlocyr() {
        return plocyr;
    }

    public void setPlocyr(String plocyr) {
        this.plocyr = plocyr;
    }

    public String getEpsDlt() {
        return epsDlt;
    }

    public void setEpsDlt(String epsDlt) {
        this.epsDlt = epsDlt;
    }

    /**
     * Returns the nav_ps value, not navps, which getNavps returns.
     */
    public String getNavUsPs() {
        return navUsPs;
    }

    public void setNavUsPs(String navUsPs) {
        this.navUsPs = navUsPs;
    }

    /**
     * Returns the roe_avg value; getAvgRoe returns the separate avg_roe value.
     */
    public String getRoeAvg() {
        return roeAvg;
    }

    public void setRoeAvg(String roeAvg) {
        this.roeAvg = roeAvg;
    }

    /**
     * Reads net_sales_rate, which is separate from net_selling_rate behind getNetSellingRate.
     */
    public String getNetSalesRate() {
        return netSalesRate;
    }

    public void setNetSalesRate(String netSalesRate) {
        this.netSalesRate = netSalesRate;
    }

    public String getDividend() {
        return dividend;
    }

    public void setDividend(String dividend) {
        this.dividend = dividend;
    }

    public String getDividendYield() {
        return dividendYield;
    }

    public void setDividendYield(String dividendYield) {
        this.dividendYield = dividendYield;
    }

    public String getPledgeRatio() {
        return pledgeRatio;
    }

    public void setPledgeRatio(String pledgeRatio) {
        this.pledgeRatio = pledgeRatio;
    }

    public String getGoodwillInNetAssets() {
        return goodwillInNetAssets;
    }

    public void setGoodwillInNetAssets(String goodwillInNetAssets) {
        this.goodwillInNetAssets = goodwillInNetAssets;
    }


}
