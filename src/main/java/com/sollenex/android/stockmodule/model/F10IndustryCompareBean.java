/*
 * Models an industry comparison read by Gson: who the industry is, a quote time, a count and a
 * report name, plus three DataBean summaries (avg, min, max) and a list of ItemBean rows. ItemBean
 * extends DataBean, so the summaries and every row share one set of metric keys and one set of
 * getters, and the same code can read a summary or a row. DataBean also carries three fields with
 * no JSON annotation (isSelf, compareRatio, compareRank), whose setters let values be filled in
 * after parsing. getDataList packs five of the metrics into a list in a fixed order.
 */
package com.sollenex.android.stockmodule.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike its nested DataBean and ItemBean, this class does not implement Serializable, so Java
 * serialization of an instance throws NotSerializableException and only the nested beans can be
 * passed that way.
 */
public class F10IndustryCompareBean {


    @SerializedName("ind_name")
    @Expose
    private String indName;
    @SerializedName("ind_code")
    @Expose
    private String indCode;
    @SerializedName("ind_class")
    @Expose
    private String indClass;
    /**
     * Boxed Long, so it stays null when quote_time is absent, and unboxing the getter's result
     * into a long then throws NullPointerException.
     */
    @SerializedName("quote_time")
    @Expose
    private Long quoteTime;
    /**
     * Primitive int, so a missing count key reads as 0, the same as a sent 0; nothing in this
     * class compares it with the size of items.
     */
    @SerializedName("count")
    @Expose
    private int count;
    @SerializedName("report_name")
    @Expose
    private String reportName;

    /**
     * avg, min and max use the same DataBean type as the rows, so any metric getter works on a
     * summary as on a row; each one is null if its key is absent.
     */
    @SerializedName("avg")
    @Expose
    private DataBean avg;

    @SerializedName("min")
    @Expose
    private DataBean min;

    @SerializedName("max")
    @Expose
    private DataBean max;

    /**
     * Rows of the comparison, each an ItemBean with the same metric keys plus symbol and name; the
     * list is null, not empty, when the key is missing, so check it before iterating.
     */
    @SerializedName("items")
    @Expose
    private List<ItemBean> items;

    public String getIndName() {
        return indName;
    }

    public void setIndName(String indName) {
        this.indName = indName;
    }

    public String getIndCode() {
        return indCode;
    }

    public void setIndCode(String indCode) {
        this.indCode = indCode;
    }

    public String getIndClass() {
        return indClass;
    }

    public void setIndClass(String indClass) {
        this.indClass = indClass;
    }

    public Long getQuoteTime() {
        return quoteTime;
    }

    public void setQuoteTime(Long quoteTime) {
        this.quoteTime = quoteTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public DataBean getAvg() {
        return avg;
    }

    public void setAvg(DataBean avg) {
        this.avg = avg;
    }

    public DataBean getMin() {
        return min;
    }

    public void setMin(DataBean min) {
        this.min = min;
    }

    public DataBean getMax() {
        return max;
    }

    public void setMax(DataBean max) {
        this.max = max;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it show up in this
     * bean.
     */
    public List<ItemBean> getItems() {
        return items;
    }

    public void setItems(List<ItemBean> items) {
        this.items = items;
    }

    public static class ItemBean extends DataBean{
        @Expose
        private String symbol;
        @Expose
        private String name;

        public String getSymbol() {
            return symbol;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Each metric is a boxed Double, so a missing or null key stays null instead of becoming 0.0;
     * unboxing a getter's result into a double without a null check throws NullPointerException.
     */
    public static class DataBean implements Serializable{

        @SerializedName("basic_eps")
        @Expose
        private Double basicEps;
        @SerializedName("pe_ttm")
        @Expose
        private Double pettm;
        @SerializedName("avg_roe")
        @Expose
        private Double avgRoe;
        @SerializedName("gross_selling_rate")
        @Expose
        private Double grossSellingRate;
        @SerializedName("total_revenue")
        @Expose
        private Double totalRevenue;
        @SerializedName("net_profit_atsopc")
        @Expose
        private Double netProfitAtsopc;
        @SerializedName("np_per_share")
        @Expose
        private Double npPerShare;
        @SerializedName("operate_cash_flow_ps")
        @Expose
        private Double operateCashFlowPs;
        @SerializedName("total_assets")
        @Expose
        private Double totalAssets;
        @SerializedName("total_shares")
        @Expose
        private Double totalShares;
        @SerializedName("market_capital")
        @Expose
        private Double marketCapital;
        @SerializedName("operating_income_yoy")
        @Expose
        private Double operatingIncomeYoy;
        @SerializedName("net_profit_atsopc_yoy")
        @Expose
        private Double netProfitAtsopcYoy;
        @SerializedName("pb")
        @Expose
        private Double pb;
        @SerializedName("asset_liab_ratio")
        @Expose
        private Double assetLiabRatio;
        @SerializedName("net_selling_rate")
        @Expose
        private Double netSellingRate;
        /**
         * pt_cy, pt_20 through pt_1250 and pt_all are distinct keys, each filled only from its own
         * key, and none of them is part of getDataList, so code that needs them must call their
         * getters.
         */
        @SerializedName("pt_cy")
        @Expose
        private Double ptCy;
        @SerializedName("pt_20")
        @Expose
        private Double pt20;
        @SerializedName("pt_60")
        @Expose
        private Double pt60;
        @SerializedName("pt_120")
        @Expose
        private Double pt120;
        @SerializedName("pt_250")
        @Expose
        private Double pt250;
        @SerializedName("pt_500")
        @Expose
        private Double pt500;
        @SerializedName("pt_1250")
        @Expose
        private Double pt1250;
        @SerializedName("pt_all")
        @Expose
        private Double ptAll;

        private boolean isSelf;
        private double compareRatio;
        private int compareRank;

        public Double getPettm() {
            return pettm;
        }

        public void setPettm(Double pettm) {
            this.pettm = pettm;
        }

        public Double getBasicEps() {
            return basicEps;
        }

        public void setBasicEps(Double basicEps) {
            this.basicEps = basicEps;
        }

        public Double getAvgRoe() {
            return avgRoe;
        }

        public void setAvgRoe(Double avgRoe) {
            this.avgRoe = avgRoe;
        }

        public Double getGrossSellingRate() {
            return grossSellingRate;
        }

        public void setGrossSellingRate(Double grossSellingRate) {
            this.grossSellingRate = grossSellingRate;
        }

        public Double getTotalRevenue() {
            return totalRevenue;
        }

        public void setTotalRevenue(Double totalRevenue) {
            this.totalRevenue = totalRevenue;
        }

        public Double getNetProfitAtsopc() {
            return netProfitAtsopc;
        }

        public void setNetProfitAtsopc(Double netProfitAtsopc) {
            this.netProfitAtsopc = netProfitAtsopc;
        }

        public Double getNpPerShare() {
            return npPerShare;
        }

        public void setNpPerShare(Double npPerShare) {
            this.npPerShare = npPerShare;
        }

        public Double getOperateCashFlowPs() {
            return operateCashFlowPs;
        }

        public void setOperateCashFlowPs(Double operateCashFlowPs) {
            this.operateCashFlowPs = operateCashFlowPs;
        }

        public Double getTotalAssets() {
            return totalAssets;
        }

        public void setTotalAssets(Double totalAssets) {
            this.totalAssets = totalAssets;
        }

        public Double getTotalShares() {
            return totalShares;
        }

        public void setTotalShares(Double totalShares) {
            this.totalShares = totalShares;
        }

        public Double getMarketCapital() {
            return marketCapital;
        }

        public void setMarketCapital(Double marketCapital) {
            this.marketCapital = marketCapital;
        }

        public Double getOperatingIncomeYoy() {
            return operatingIncomeYoy;
        }

        public void setOperatingIncomeYoy(Double operatingIncomeYoy) {
            this.operatingIncomeYoy = operatingIncomeYoy;
        }

        public Double getNetProfitAtsopcYoy() {
            return netProfitAtsopcYoy;
        }

        public void setNetProfitAtsopcYoy(Double netProfitAtsopcYoy) {
            this.netProfitAtsopcYoy = netProfitAtsopcYoy;
        }

        public Double getPb() {
            return pb;
        }

        public void setPb(Double pb) {
            this.pb = pb;
        }

        public Double getAssetLiabRatio() {
            return assetLiabRatio;
        }

        public void setAssetLiabRatio(Double assetLiabRatio) {
            this.assetLiabRatio = assetLiabRatio;
        }

        public Double getNetSellingRate() {
            return netSellingRate;
        }

        public void setNetSellingRate(Double netSellingRate) {
            this.netSellingRate = netSellingRate;
        }

        public Double getPtCy() {
            return ptCy;
        }

        public void setPtCy(Double ptCy) {
            this.ptCy = ptCy;
        }

        public Double getPt20() {
            return pt20;
        }

        public void setPt20(Double pt20) {
            this.pt20 = pt20;
        }

        public Double getPt60() {
            return pt60;
        }

        public void setPt60(Double pt60) {
            this.pt60 = pt60;
        }

        public Double getPt120() {
            return pt120;
        }

        public void setPt120(Double pt120) {
            this.pt120 = pt120;
        }

        public Double getPt250() {
            return pt250;
        }

        public void setPt250(Double pt250) {
            this.pt250 = pt250;
        }

        public Double getPt500() {
            return pt500;
        }

        public void setPt500(Double pt500) {
            this.pt500 = pt500;
        }

        public Double getPt1250() {
            return pt1250;
        }

        public void setPt1250(Double pt1250) {
            this.pt1250 = pt1250;
        }

        public Double getPtAll() {
            return ptAll;
        }

        public void setPtAll(Double ptAll) {
            this.ptAll = ptAll;
        }

        /**
         * Getter and setter use the boolean is/set pattern, so the bean property is named self
         * while the field is isSelf.
         */
        public boolean isSelf() {
            return isSelf;
        }

        public void setSelf(boolean self) {
            isSelf = self;
        }

        public double getCompareRatio() {
            return compareRatio;
        }

        public void setCompareRatio(double compareRatio) {
            this.compareRatio = compareRatio;
        }

        public int getCompareRank() {
            return compareRank;
        }

        public void setCompareRank(int compareRank) {
            this.compareRank = compareRank;
        }



        /**
         * Builds a new five-element list on every call in a fixed order: index 0 basicEps, 1
         * avgRoe, 2 totalRevenue, 3 netProfitAtsopc, 4 npPerShare. A null metric is added as a
         * null entry, so the size is always 5 and positions never shift; callers that index into
         * the list depend on this order, and changing the list changes no field.
         */
        public List<Double> getDataList() {
            List<Double> list = new ArrayList<>();
            list.add(basicEps);
            list.add(avgRoe);
            list.add(totalRevenue);
            list.add(netProfitAtsopc);
            list.add(npPerShare);
            return list;
        }

    }


}
