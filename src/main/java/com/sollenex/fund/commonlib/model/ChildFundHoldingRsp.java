/*
 * Maps one held fund from a Gson response into public fields: gains and their explanation texts,
 * share, cost and market figures, unconfirmed trades, NAV data, dividend and auto-invest options,
 * and nested ProfitDocuments groups. It has no methods and no parcel support, so callers read the
 * fields straight after parsing.
 */
package com.sollenex.fund.commonlib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChildFundHoldingRsp {
    /**
     * One group of profit documents: a type string and its list of document strings. Both are null
     * when their keys are missing.
     */
    public static class ProfitDocuments {
        @SerializedName("type")
        public String type;
        @SerializedName("docs")
        public List<String> docs;
    }

    @SerializedName("fd_code")
    public String code;
    @SerializedName("fd_name")
    public String name;
    /**
     * Fields given a NaN default keep it when their key is absent, because Gson leaves unmentioned
     * fields as the constructor set them. Callers can test Double.isNaN to tell "no value" from 0.
     */
    @SerializedName("total_gain_rate")
    public double totalGainRate = Double.NaN;
    @SerializedName("total_gain")
    public double totalGain = Double.NaN;
    @SerializedName("total_gain_explain")
    public String totalGainExplain;
    @SerializedName("daily_gain_rate")
    public double dailyGainRate = Double.NaN;
    /**
     * There is no NaN default here, so a missing daily_gain reads as 0.0. The same holds for
     * usable_remain_share and market_value.
     */
    @SerializedName("daily_gain")
    public double dailyGain;
    @SerializedName("daily_gain_date")
    public String dailyGainDate;

    @SerializedName("volume")
    public double volume = Double.NaN;
    @SerializedName("holding_cost")
    public double holdingCost = Double.NaN;
    @SerializedName("usable_remain_share")
    public double usableRemainShare;
    @SerializedName("market_value")
    public double marketValue;
    @SerializedName("hold_gain_rate")
    public double holdGainRate = Double.NaN;
    @SerializedName("hold_gain")
    public double holdGain = Double.NaN;
    @SerializedName("hold_gain_rate_explain")
    public String holdGainRateExplain;
    @SerializedName("hold_gain_explain")
    public String holdGainExplain;
    @SerializedName("daily_gain_explain")
    public String dailyGainExplain;
    @SerializedName("market_value_explain")
    public String marketValueExplain;
    @SerializedName("fd_status")
    public String fdStatus;
    /**
     * For these int fields, a fractional JSON number such as 12.5 makes Gson throw instead of
     * truncating, and a missing key gives 0.
     */
    @SerializedName("unconfirmed_amount")
    public int unconfirmedAmount;
    @SerializedName("unconfirmed_count")
    public int unconfirmedCount;
    @SerializedName("status_count")
    public int statusCount;
    @SerializedName("unconfirmed_volume")
    public int unconfirmedVolume;

    @SerializedName("nav_grtd")
    public double navGrtd = Double.NaN;
    // 净值
    @SerializedName("nav")
    public double nav = Double.NaN;
    // 净值日期
    @SerializedName("nav_date")
    public String navDate;
    // 场内、场外
    @SerializedName("type")
    public String type;

    // 持仓所在平台
    @SerializedName("support_type")
    public String supportType;
    // 支持分红方式
    @SerializedName("dividends_way")
    public String dividendsWay;
    // 可否份额分红
    @SerializedName("can_dividends")
    public boolean canDividends;
    // 可否定投
    @SerializedName("can_aip")
    public boolean canAip;

    @SerializedName("aip_count")
    public int aipCount;

    @SerializedName("profit_documents")
    public List<ProfitDocuments> profitDocuments;

    @SerializedName("holding_status_tip")
    public String holdingStatusTip;
}
