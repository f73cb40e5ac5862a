/*
 * Gson model for a plan's rebalancing information: plan identity, amount limits and dates, a fee
 * breakdown in PlanRates, and per-fund trades grouped in TradeMap. The numbers are primitives, so
 * a missing key becomes 0. The exception is convertPercent, whose initializer gives 1 when the key
 * is absent, because Gson builds the object through the implicit no-arg constructor.
 */
package com.sollenex.fund.commonlib.model;

import com.google.gson.annotations.SerializedName;
import com.sollenex.fund.commonlib.model.trade.FundFeeRate;

import java.util.List;

/**
 * 个人财富 —— 调仓信息请求
 */
public class GroupPlanTransformInfo {

    @SerializedName("uid")
    public int uid;

    @SerializedName("type")
    public String type;

    @SerializedName("plan_code")
    public String planCode;

    @SerializedName("plan_name")
    public String planName;

    @SerializedName("amount")
    public double amount;

    @SerializedName("query_date")
    public long queryDate;

    @SerializedName("cur_work_day")
    public long curWorkDay;

    @SerializedName("min")
    public double min;

    @SerializedName("max")
    public double max;

    @SerializedName("manager_amount")
    public double managerAmount;

    @SerializedName("confirm_date")
    public long confirmDate;

    @SerializedName("daily_limit")
    public double dailyLimit;

    @SerializedName("min_hold")
    public double minHold;

    @SerializedName("status")
    public String status;

    @SerializedName("risk_level")
    public String riskLevel;

    /**
     * Nested objects stay null when their key is missing from the JSON.
     */
    @SerializedName("trade_map")
    public TradeMap tradeMap;

    @SerializedName("plan_rates")
    public PlanRates planRates;

    @SerializedName("detail")
    public List<String> detail;

    @SerializedName("convert_percent")
    public double convertPercent = 1;


    public static class PlanRates {
        @SerializedName("plan_code")
        public String planCode;

        @SerializedName("fee_rate")
        public double feeRate;

        @SerializedName("real_rate")
        public double realRate;

        @SerializedName("discount_rate")
        public double discountRate;

        @SerializedName("fund_fee_infos")
        public List<FundFeeRate> fundFeeInfos;

    }

    public static class TradeMap {
        /**
         * The JSON object under trade_map is keyed by code strings. Only these two keys are bound,
         * and Gson ignores any other key it finds there.
         */
        @SerializedName("022")
        public List<TransformElement> buyElements;

        @SerializedName("024")
        public List<TransformElement> saleElements;


        /**
         * Static nesting lets Gson create elements without an enclosing TradeMap. Each element
         * repeats, for one fund, the limits and rates that the outer class holds for the whole
         * plan.
         */
        public static class TransformElement {

            @SerializedName("fd_code")
            public String fdCode;

            @SerializedName("fd_name")
            public String fdName;

            @SerializedName("percent")
            public double percent;

            @SerializedName("fee_rate")
            public double feeRate;

            @SerializedName("real_rate")
            public double realRate;

            @SerializedName("discount_rate")
            public double discountRate;

            @SerializedName("max")
            public double max;

            @SerializedName("min")
            public double min;

            @SerializedName("min_hold")
            public double minHold;

            @SerializedName("daily_limit")
            public double dailyLimit;

            @SerializedName("status")
            public String status;

        }
    }
}
