/*
 * Builds the HTTP requests for a private fund's detail data. Each method puts its arguments into a
 * string parameter map and creates a ResponseParser from a Gson TypeToken of the expected model.
 * It then hands path, parameters, listener and parser to the HTTP service from FoundationConfig
 * and returns the HttpRequest it produces. Results and failures reach the caller only through the
 * listener.
 */
package com.sollenex.android.base.http;

import com.google.gson.reflect.TypeToken;
import com.sollenex.android.client.parser.ResponseParser;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.stock.privatedetail.model.AnalysisIndicator;
import com.sollenex.android.stock.privatedetail.model.Article;
import com.sollenex.android.stock.privatedetail.model.Banner;
import com.sollenex.android.stock.privatedetail.model.CheckRisk;
import com.sollenex.android.stock.privatedetail.model.Faqs;
import com.sollenex.android.stock.privatedetail.model.PrivateBaseInfo;
import com.sollenex.android.stock.privatedetail.model.PrivateLineSeries;
import com.sollenex.android.stock.privatedetail.model.ProfitInfo;
import com.sollenex.android.stock.privatedetail.model.Report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Has no fields; every call builds a fresh parameter map and parser, so methods can be called in
 * any order.
 */
public class PrivateFundApi {
    /**
     * 风险检查
     */
    public HttpRequest<CheckRisk> fetchRiskCheck(String symbol, final ResponseListener<CheckRisk> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("symbol", symbol);
        // The anonymous TypeToken subclass keeps the generic type at runtime, so the parser can
        // turn the response's "data" field into a CheckRisk.
        ResponseParser parser = new ResponseParser<>("data", new TypeToken<CheckRisk>() {
        }.getType());
        return FoundationConfig.getInstance().getHttpService().request("/private_fund/v4/product/risk/check.json", params, listener, parser);
    }

    /**
     * 确认状态
     */
    public HttpRequest<Boolean> fetchConfirmedState(final String symbol, final ResponseListener<Boolean> listener) {
        // Here the parser reads a "confirmed" field as a Boolean instead of a "data" field.
        ResponseParser parser = new ResponseParser<>("confirmed", new TypeToken<Boolean>() {

        }.getType());
        // No parameter map is sent with this request; null is passed in its place.
        return FoundationConfig.getInstance().getHttpService().request("/etc/private_fund/state.json", null, listener, parser);
    }

    /**
     * 基本信息
     */
    public HttpRequest<PrivateBaseInfo> fetchBasicInfo(String symbol, final ResponseListener<PrivateBaseInfo> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("symbol", symbol);
        ResponseParser parser = new ResponseParser<>("data", new TypeToken<PrivateBaseInfo>() {
        }.getType());
        return FoundationConfig.getInstance().getHttpService().request("/private_fund/v4/product/basic_info/query.json", params, listener, parser);
    }

    /**
     * 获取指标
     */
    public HttpRequest<ProfitInfo> fetchMetrics(String symbol, final ResponseListener<ProfitInfo> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("symbol", symbol);
        ResponseParser parser = new ResponseParser<>("data", new TypeToken<ProfitInfo>() {
        }.getType());
        return FoundationConfig.getInstance().getHttpService().request("/private_fund/v4/product/metrics/query.json", params, listener, parser);
    }

    /**
     * 分析指标
     */
    public HttpRequest<AnalysisIndicator> fetchAnalysisIndicators(String symbol, final ResponseListener<AnalysisIndicator> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("symbol", symbol);
        ResponseParser parser = new ResponseParser<>("data", new TypeToken<AnalysisIndicator>() {
        }.getType());
        return FoundationConfig.getInstance().getHttpService().request("/private_fund/v4/product/analysis_indicators/query.json", params, listener, parser);
    }

    /**
     * 按周期获取每日数据
     */
    public HttpRequest<ArrayList<PrivateLineSeries>> fetchDay(String symbol, String period, final ResponseListener<ArrayList<PrivateLineSeries>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("symbol", symbol);
        params.put("period", period);
        // Unlike the other requests, this parser is given only the list type and no field name.
        ResponseParser parser = new ResponseParser<>(new TypeToken<ArrayList<PrivateLineSeries>>() {
        }.getType());
        return FoundationConfig.getInstance().getHttpService().request("/private_fund/v3/product/day.json", params, listener, parser);
    }

    /**
     * banner消息
     */
    public HttpRequest<Banner> fetchBanner(String symbol, final ResponseListener<Banner> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("symbol", symbol);
        ResponseParser parser = new ResponseParser<>("data", new TypeToken<Banner>() {
        }.getType());
        return FoundationConfig.getInstance().getHttpService().request("/private_fund/v4/product/banner/query.json", params, listener, parser);
    }

    /**
     * page and size are boxed Integers turned into strings with toString, so a null for either
     * throws NullPointerException before any request is made.
     */
    public HttpRequest<ArrayList<Report>> fetchNotices(String symbol, String category, Integer page, Integer size, final ResponseListener<ArrayList<Report>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("symbol", symbol);
        // HashMap accepts null values, so a null category is stored in the map as is.
        params.put("category", category);
        params.put("page", page.toString());
        params.put("size", size.toString());
        ResponseParser parser = new ResponseParser<>("data", new TypeToken<ArrayList<Report>>() {
        }.getType());
        return FoundationConfig.getInstance().getHttpService().request("/private_fund/v3/product/notice.json", params, listener, parser);
    }

    public HttpRequest<ArrayList<Article>> fetchArticles(String symbol, String count, final ResponseListener<ArrayList<Article>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("symbol", symbol);
        // count already arrives as a String and goes into the map unchanged, unlike page and size
        // in fetchNotices.
        params.put("count", count);
        ResponseParser parser = new ResponseParser<>("data", new TypeToken<ArrayList<Article>>() {
        }.getType());
        return FoundationConfig.getInstance().getHttpService().request("/private_fund/v4/product/article/query.json", params, listener, parser);
    }

    public HttpRequest<ArrayList<Faqs>> fetchFaqs(String symbol, String count, final ResponseListener<ArrayList<Faqs>> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("symbol", symbol);
        // Same parameter shape as fetchArticles; only the path and the Faqs element type differ.
        params.put("count", count);
        ResponseParser parser = new ResponseParser<>("data", new TypeToken<ArrayList<Faqs>>() {
        }.getType());
        return FoundationConfig.getInstance().getHttpService().request("/private_fund/v4/product/faqs/query.json", params, listener, parser);
    }
}
