package com.sollenex.android.api;

import com.sollenex.android.exception.ApiException;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.PortFolio;
import com.sollenex.android.model.SBJSONObject;
import com.sollenex.android.model.SBJsonArray;
import com.sollenex.android.model.parser.PortFolioParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stock calls of the older quote and sign-up screens (package view). The tree names no path
 * for them: each is taken from its call's name (see the README).
 */
public final class StockService {
    private final SnowBallApiCalls calls;

    StockService(SnowBallApiCalls calls) {
        this.calls = calls;
    }

    /**
     * Follows these stocks at once (codes comma-joined).
     */
    public Boolean addStocks(String[] symbols) throws ApiException {
        return SnowBallApiCalls.succeeded(calls.call("POST", SnowBallApiCalls.url("/stocks/portfolio/addstocks.json"),
                SnowBallApiCalls.body("code", join(symbols))));
    }

    /**
     * The stocks suggested to a new user, per market: "hushen", "hk", "us", each a group of
     * PortFolio.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getRecommendStocks() throws ApiException {
        JSONObject answer = calls.call("GET", SnowBallApiCalls.url("/stocks/recommend.json"), null);
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            for (String market : new String[]{"hushen", "hk", "us"}) {
                JSONArray items = answer.optJSONArray(market);
                if (items != null) {
                    result.put(market, (Group<PortFolio>) new PortFolioParser().parse(items));
                }
            }
        } catch (JSONException e) {
            throw new ApiException(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Whether the user follows the stock ("following").
     */
    public Boolean checkFollowing(long userId, String symbol) throws ApiException {
        return calls.call("GET", SnowBallApiCalls.url("/stocks/portfolio/following.json", "uid", String.valueOf(userId),
                "code", symbol), null).optBoolean("following");
    }

    /**
     * The chart points of the stock for one period (sptType).
     */
    public JSONObject getStockPointData(String symbol, String sptType) throws ApiException {
        return calls.call("GET", SnowBallApiCalls.url("/stock/chart.json", "symbol", symbol, "period", sptType), null);
    }

    /**
     * The stock's quote and its chart points in one answer: {"1": {"result": {"quotes": [..]}},
     * "2": {"result": chart}}.
     */
    public SBJSONObject getRefreshData(String symbol, String sptType) throws ApiException {
        try {
            JSONObject answer = new JSONObject()
                    .put("1", new JSONObject().put("result", getQuotes(symbol)))
                    .put("2", new JSONObject().put("result", getStockPointData(symbol, sptType)));
            return new SBJSONObject(answer.toString());
        } catch (JSONException e) {
            throw new ApiException(e.getMessage(), e);
        }
    }

    /**
     * The quotes of these stocks ("quotes", one object each).
     */
    public JSONObject getQuotes(String symbols) throws ApiException {
        return calls.call("GET", SnowBallApiCalls.url("/stock/quote.json", "code", symbols), null);
    }

    /**
     * The current price, change and percentage of each stock: rows [symbol, current, change,
     * percentage].
     */
    public SBJsonArray getRealtimeQuotes(String[] symbols) throws ApiException {
        JSONObject answer = calls.call("GET", SnowBallApiCalls.url("/stock/realtime_quotes.json", "code", join(symbols)), null);
        try {
            return new SBJsonArray(answer.optJSONArray("list") == null ? "[]" : answer.optJSONArray("list").toString());
        } catch (JSONException e) {
            throw new ApiException(e.getMessage(), e);
        }
    }

    static String join(String[] items) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            sb.append(i > 0 ? "," : "").append(items[i]);
        }
        return sb.toString();
    }
}
