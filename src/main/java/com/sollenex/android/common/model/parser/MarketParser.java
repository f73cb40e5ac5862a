/*
 * Gson response parser that always reads the "data" object of the envelope. In plain mode it maps
 * data, or data.name, straight to the target type. In quote mode it first flattens each quote
 * record: the record's "quote" object becomes the base. Then "market" and "tags" are attached and
 * every "others" entry is copied to the top level. A single record also receives an original_json
 * copy of itself. The parser's own name and type fields drive parse, not the superclass.
 */
package com.sollenex.android.common.model.parser;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.client.parser.ResponseParser;

import java.lang.reflect.Type;
import java.util.Map;

public class MarketParser<T> extends ResponseParser<T> {

    /* 是否是行情数据 */
    private boolean isQuote = false;
    /**
     * Kept locally because the quote constructor passes only the type to super.
     */
    private String name;
    private Type type;

    public MarketParser(String name, Type type) {
        super(name, type);
        this.name = name;
        this.type = type;
    }

    /**
     * Only this constructor enables quote mode.
     */
    public MarketParser(String name, Type type, boolean isQuote) {
        super(type);
        this.type = type;
        this.name = name;
        this.isQuote = isQuote;
    }

    public MarketParser(Type type) {
        super(type);
        this.type = type;
    }

    @Override
    public T parse(String json) {

        JsonObject object = GsonHolder.getGson().fromJson(json, JsonObject.class);
        // "data" must be present as an object in every mode, otherwise this throws.
        JsonObject dataObject = object.get("data").getAsJsonObject();
        JsonElement payload = dataObject;
        if (!isQuote) {
            if (!TextUtils.isEmpty(name)) {
                return GsonHolder.getGson().fromJson(dataObject.get(name), type);
            } else {
                return GsonHolder.getGson().fromJson(payload, type);
            }
        }
        // Without a name the whole data object is treated as the quote record.
        if (!TextUtils.isEmpty(name)) {
            payload = dataObject.get(name);
        }
        if (payload.isJsonArray()) {
            payload = analyseQuoteArray(payload.getAsJsonArray());
        } else {
            payload = analyseQuote(payload.getAsJsonObject());
            // toString runs before addProperty, so original_json holds the merged quote without
            // itself; array items get no original_json.
            payload.getAsJsonObject().addProperty("original_json", payload.toString());
        }
        return GsonHolder.getGson().fromJson(payload, type);
    }

    /**
     * 将数组中的每一项分别合并为单个行情
     */
    private JsonArray analyseQuoteArray(JsonArray jsonArray) {
        // Elements are replaced in place, so the returned array is the same instance that was
        // passed in.
        for (int i = 0; i < jsonArray.size(); i++) {
            jsonArray.set(i, analyseQuote(jsonArray.get(i).getAsJsonObject()));
        }
        return jsonArray;
    }

    /**
     * 将 quote、market、tags、others 合并，返回单个行情
     */
    private JsonObject analyseQuote(JsonObject rt) {

        // Starts empty so a record with no "quote" still collects market, tags and others.
        JsonObject quote = new JsonObject();
        if (rt.has("quote") && !rt.get("quote").isJsonNull()) {
            // This is the record's own quote object, so the additions below modify it in place
            // rather than a copy.
            quote = rt.getAsJsonObject("quote");

            // turnover_rate 不含 % 时格式化为百分比字符串
            if (quote.has("turnover_rate")) {
                JsonElement je = quote.get("turnover_rate");
                if (!je.isJsonNull()) {
                    String cr = je.getAsString();
                    // Example: "1.234" becomes "1.23%". Values that already contain % stay as they
                    // are, and so does non-numeric text.
                    if (cr != null && !cr.contains("%")) {
                        try {
                            quote.addProperty("turnover_rate", String.format("%.2f%%", Float.valueOf(cr)));
                        } catch (NumberFormatException e) {
                            // Non-numeric text is left as it is.
                        }
                    }
                }
            }
        }

        if (rt.has("market") && !rt.get("market").isJsonNull()) {
            quote.add("market", rt.getAsJsonObject("market"));
        }

        if (rt.has("tags") && !rt.get("tags").isJsonNull()) {
            quote.add("tags", rt.getAsJsonArray("tags"));

        }

        // Example: quote {"a":1} with others {"a":2,"b":3} becomes {"a":2,"b":3}, since add
        // replaces an existing key; others can overwrite market or tags too.
        if (rt.has("others") && !rt.get("others").isJsonNull()) {
            JsonObject o = rt.getAsJsonObject("others");
            for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
                quote.add(entry.getKey(), entry.getValue());
            }
        }
        return quote;
    }
}
