/*
 * Holds a plan's risk indicators (Sharpe, volatility, max drawdown) beside the same figures for
 * its benchmark, plus explanatory docs tagged by type. getDocs picks out docs for requested types,
 * and the TYPE_ constants hold type strings for it.
 */
package com.sollenex.fund.commonlib.model.plan;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PlanAnalyseIndicator {
    @SerializedName("benchmark_max_drawdown")
    public Double benchmarkMaxDrawdown;
    @SerializedName("sharpe_title")
    public String sharpeTitle;
    @SerializedName("volatility")
    public Double volatility;
    @SerializedName("plan_code")
    public String planCode;
    @SerializedName("volatility_title")
    public String volatilityTitle;
    @SerializedName("plan_key")
    public String planKey;
    @SerializedName("max_drawdown_title")
    public String maxDrawdownTitle;
    @SerializedName("benchmark_sharpe")
    public Double benchmarkSharpeRatio;
    @SerializedName("benchmark_volatility")
    public Double benchmarkVolatility;
    @SerializedName("benchmark_code")
    public String benchmarkCode;
    @SerializedName("benchmark_key")
    public String benchmarkKey;
    @SerializedName("indicator_docs")
    public List<IndicatorDoc> indicatorDocs;
    @SerializedName("max_drawdown")
    public Double maxDrawdown;
    @SerializedName("sharpe")
    public Double sharpeRatio;

    public static class IndicatorDoc{
        @SerializedName("docs")
        public List<String> docs;
        @SerializedName("title")
        public String title;
        @SerializedName("type")
        public String type;

    }

    public static final String TYPE_SHARPE = "sharpe";
    public static final String TYPE_VOTILITY = "votility";
    public static final String TYPE_MAX_WITHDRAW = "max_withdraw";

    /**
     * 根据类型返回文档信息
     */
    public List<IndicatorDoc> getDocs(String[] type) {
        // Walks the requested types in order and, for each, takes the first doc whose type matches
        // ignoring case. A type with no doc adds nothing, and a repeated type adds its doc again.
        // For example, the request {"sharpe","max_withdraw"} over docs [max_withdraw, sharpe]
        // gives [sharpe, max_withdraw]. indicatorDocs must be non-null.
        List<IndicatorDoc> list = new ArrayList<>();
        for (String k : type) {
            for (IndicatorDoc d : indicatorDocs) {
                if (k.equalsIgnoreCase(d.type)) {
                    list.add(d);
                    break;
                }
            }
        }
        return list;
    }
}
