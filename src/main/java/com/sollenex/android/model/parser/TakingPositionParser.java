/*
 * Turns one JSON object of a holding into a TakingPosition. Symbol, name and the numeric amounts
 * and rates are copied only when each key is present and not JSON null; absent keys keep the
 * object's defaults.
 */
package com.sollenex.android.model.parser;

import com.sollenex.android.model.TakingPosition;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One holding of the user's positions. Each field is copied only when its key is present and not
 * null.
 */
public class TakingPositionParser extends AbstractParser<TakingPosition> {

    /**
     * parse(JSONObject) also lands here, because AbstractParser sends that call to parseObject.
     */
    @Override
    public TakingPosition parseObject(JSONObject json) throws JSONException {
        TakingPosition t = new TakingPosition();
        if (hasKeyAndValueNotNull(json, "symbol")) {
            t.setSymbol(json.getString("symbol"));
        }
        if (hasKeyAndValueNotNull(json, "name")) {
            t.setName(json.getString("name"));
        }
        // Shares are read as a double, so fractional amounts keep their fraction.
        if (hasKeyAndValueNotNull(json, "shares")) {
            t.setShares(json.getDouble("shares"));
        }
        // The camel-case key "avgPrice" is passed to setAvgPricel.
        if (hasKeyAndValueNotNull(json, "avgPrice")) {
            t.setAvgPricel(json.getDouble("avgPrice"));
        }
        if (hasKeyAndValueNotNull(json, "quotePrice")) {
            t.setQuotePrice(json.getDouble("quotePrice"));
        }
        if (hasKeyAndValueNotNull(json, "marketValue")) {
            t.setMarketValue(json.getDouble("marketValue"));
        }
        if (hasKeyAndValueNotNull(json, "floatAmount")) {
            t.setFloatAmount(json.getDouble("floatAmount"));
        }
        if (hasKeyAndValueNotNull(json, "floatRate")) {
            t.setFloatRate(json.getDouble("floatRate"));
        }
        if (hasKeyAndValueNotNull(json, "accumAmount")) {
            t.setAccumAmount(json.getDouble("accumAmount"));
        }
        if (hasKeyAndValueNotNull(json, "accumRate")) {
            t.setAccumRate(json.getDouble("accumRate"));
        }
        return t;
    }
}
