package com.sollenex.android.status.ui.model;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.business.community.model.Card;

/**
 * The stock of a status's "stock" card: the first entry of the card data's "quotes" array, with
 * its name, symbol, exchange, market type, current price, change and change in percent (strings
 * as the card gives them; null when absent, type 0).
 */
public class StockCardData {

    public String name;
    public String symbol;
    public String exchange;
    public int type;
    public String price;
    public String change;
    public String percent;

    public StockCardData(JsonObject quote) {
        name = string(quote, "name");
        symbol = string(quote, "symbol");
        exchange = string(quote, "exchange");
        JsonElement t = quote.get("type");
        type = t == null || t.isJsonNull() ? 0 : t.getAsInt();
        price = string(quote, "current");
        change = string(quote, "chg");
        percent = string(quote, "percent");
    }

    /** The first quote of the card, or null when the card has no data or no quotes. */
    public static JsonObject extractData(Card card) {
        if (card == null || TextUtils.isEmpty(card.data)) {
            return null;
        }
        JsonObject data = GsonHolder.getGson().fromJson(card.data, JsonObject.class);
        JsonElement quotes = data.get("quotes");
        if (quotes == null || !quotes.isJsonArray()) {
            return null;
        }
        JsonArray array = quotes.getAsJsonArray();
        return array.size() > 0 ? array.get(0).getAsJsonObject() : null;
    }

    private static String string(JsonObject quote, String key) {
        JsonElement e = quote.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
