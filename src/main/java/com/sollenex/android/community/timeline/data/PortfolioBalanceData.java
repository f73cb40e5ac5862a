/*
 * Turns a card's JSON payload into display values for a portfolio balance card: stock count, total
 * gain, balance history array, name, market flag, colour and cube id. Each field keeps its
 * initializer when its key is absent. A JSON null resets it to the same neutral value, except
 * total gain and history, which become null so callers can tell "no value" apart from zero.
 */
package com.sollenex.android.community.timeline.data;

import android.graphics.Color;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.business.community.model.Card;

public class PortfolioBalanceData {
    public int balanceStockCount = 0;
    public Float totalGainValue = null;
    public JsonArray balanceHistories = null;
    public String name = "--";
    public boolean isCnMarket = false;
    public int color;
    public long cubeId;

    public PortfolioBalanceData(Card card) {
        JsonObject data = GsonProvider.getGson().fromJson(card.data, JsonObject.class);

        // The has() checks run before isJsonNull, because get() returns null for a missing key.
        if (data.has("balance_stock_count"))
            balanceStockCount = data.get("balance_stock_count").isJsonNull() ? 0 : data.get("balance_stock_count").getAsInt();

        // A boxed Float lets a missing gain stay null instead of showing 0.
        if (data.has("total_gain"))
            totalGainValue = data.get("total_gain").isJsonNull() ? null : data.get("total_gain").getAsFloat();

        if (data.has("balance_histories"))
            balanceHistories = data.get("balance_histories").isJsonNull() ? null : data.get("balance_histories").getAsJsonArray();

        if (data.has("name"))
            name = data.get("name").isJsonNull() ? "--" : data.get("name").getAsString();

        // Only a market equal to "cn", ignoring case, sets the flag; for example "CN" qualifies
        // and "us" does not.
        if (data.has("market") && !data.get("market").isJsonNull())
            if ("cn".equalsIgnoreCase(data.get("market").getAsString()))
                isCnMarket = true;
        // The resource colour is the fallback. Color.parseColor overrides it and throws
        // IllegalArgumentException on a string it cannot parse.
        color = ResourceUtil.getColor(R.color.blu_level2);
        if (data.has("color") && !data.get("color").isJsonNull()) {
            color = Color.parseColor(data.get("color").getAsString());
        }

        // A missing key and a JSON null both give 0.
        cubeId = data.has("cube_id") ? data.get("cube_id").isJsonNull() ? 0 : data.get("cube_id").getAsLong() : 0;
    }
}
