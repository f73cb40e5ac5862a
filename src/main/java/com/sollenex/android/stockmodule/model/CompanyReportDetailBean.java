/*
 * Models one company report or earnings forecast row decoded by Gson, holding the stock symbol and
 * name, report type and dates, days remaining, and profit, revenue, EPS, per-share and ROE
 * figures. Several fields are bound to snake_case JSON keys through @SerializedName while the rest
 * match by field name. It also declares Parcelable, with a CREATOR plus describeContents and
 * writeToParcel, while the decoded values are read and written through the plain getter and setter
 * pairs.
 */
package com.sollenex.android.stockmodule.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CompanyReportDetailBean implements Parcelable {
    @Expose private String symbol; //代码
    @Expose private String name; //股票名称
    @Expose private String reportType;
    /**
     * reportDate, appointmentDate and remainDay are primitives, so an absent key leaves 0 rather
     * than null.
     */
    @Expose private long reportDate;
    @Expose private long appointmentDate;
    @Expose private int remainDay; //剩余天数
    @Expose private String reportAnnual;
    @Expose@SerializedName("fore_net_profit_chg_dl") private Double profitPercentFloor; //预期年报利润变动幅度(下限
    @Expose@SerializedName("fore_net_profit_chg_ul") private Double profitPercentCeil; //预期年报利润变动幅度(上限
    @Expose@SerializedName("fore_net_profit_dl") private Double profitFloor;//预测净利润(下限
    @Expose@SerializedName("net_profit_amt_ul_fore") private Double profitCeil; //预测净利润(上限
    @Expose private Double revenue; //营业收入
    @Expose private Double revenueYoy; //营业收入同比
    @Expose@SerializedName("net_profit_atsopc") private Double profit; //净利润
    @Expose@SerializedName("net_profit_yoy") private Double profitYoy; //净利润同比
    @Expose@SerializedName("basic_eps") private Double eps; //eps
    @Expose@SerializedName("net_profit_per_share") private Double assetPs; //每股净资产
    @Expose@SerializedName("wgt_avg_roe") private Double roe; //ROE

    public static final Creator<CompanyReportDetailBean> CREATOR = new Creator<CompanyReportDetailBean>() {
        @Override
        public CompanyReportDetailBean createFromParcel(Parcel in) {
            return null;
        }

        @Override
        public CompanyReportDetailBean[] newArray(int size) {
            // Returns an array of the requested size filled with nulls, as the Parcelable contract
            // expects for array creation.
            return new CompanyReportDetailBean[size];
        }
    };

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

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public long getReportDate() {
        return reportDate;
    }

    public void setReportDate(long reportDate) {
        this.reportDate = reportDate;
    }

    public Double getProfitPercentFloor() {
        return profitPercentFloor;
    }

    public void setProfitPercentFloor(Double profitPercentFloor) {
        this.profitPercentFloor = profitPercentFloor;
    }

    public Double getProfitPercentCeil() {
        return profitPercentCeil;
    }

    public void setProfitPercentCeil(Double profitPercentCeil) {
        this.profitPercentCeil = profitPercentCeil;
    }

    public Double getProfitFloor() {
        return profitFloor;
    }

    public void setProfitFloor(Double profitFloor) {
        this.profitFloor = profitFloor;
    }

    public Double getProfitCeil() {
        return profitCeil;
    }

    public void setProfitCeil(Double profitCeil) {
        this.profitCeil = profitCeil;
    }

    public Double getRevenue() {
        return revenue;
    }

    public void setRevenue(Double revenue) {
        this.revenue = revenue;
    }

    public Double getRevenueYoy() {
        return revenueYoy;
    }

    public void setRevenueYoy(Double revenueYoy) {
        this.revenueYoy = revenueYoy;
    }

    public Double getProfit() {
        return profit;
    }

    public void setProfit(Double profit) {
        this.profit = profit;
    }

    public Double getProfitYoy() {
        return profitYoy;
    }

    public void setProfitYoy(Double profitYoy) {
        this.profitYoy = profitYoy;
    }

    public Double getEps() {
        return eps;
    }

    public void setEps(Double eps) {
        this.eps = eps;
    }

    public Double getAssetPs() {
        return assetPs;
    }

    public void setAssetPs(Double assetPs) {
        this.assetPs = assetPs;
    }

    public Double getRoe() {
        return roe;
    }

    public void setRoe(Double roe) {
        this.roe = roe;
    }

    public long getAppointmentDate() {
        return appointmentDate;
    }

    public void setAppointmentDate(long appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    public int getRemainDay() {
        return remainDay;
    }

    public void setRemainDay(int remainDay) {
        this.remainDay = remainDay;
    }

    public String getReportAnnual() {
        return reportAnnual;
    }

    public void setReportAnnual(String reportAnnual) {
        this.reportAnnual = reportAnnual;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
