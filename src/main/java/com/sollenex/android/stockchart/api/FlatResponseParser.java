/*
 * Parses a chart API response string into the requested type, always starting from the top-level
 * data object. With flatten off, it can step into the member named by dataKey and then lets Gson
 * map the result. With flatten on, each item is rebuilt from its quote object, with market, tags
 * and others merged in, and the result is mapped the same way. Both paths use the Gson instance
 * from GsonHolder.
 */
package com.sollenex.android.stockchart.api;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.client.parser.ResponseParser;
import com.rensara.framework.base.GsonHolder;

import java.lang.reflect.Type;
import java.util.Map;

class FlatResponseParser<T> extends ResponseParser<T> {

    private Type type;

    /**
     * Selects the flattening path in parse; it is false unless changed.
     */
    private boolean flatten = false;

    /**
     * When non-empty, names a member of data that is parsed instead of data itself.
     */
    private String dataKey;

    public FlatResponseParser(Type type) {
        super(type);
        this.type = type;
    }

    @Override
    public T parse(String response) {
        JsonObject json = GsonHolder.getGson().fromJson(response, JsonObject.class);
        // data must be a JSON object; an array can reach the flattening branch only through
        // dataKey.
        JsonElement dataElement = json.get("data").getAsJsonObject();


        if (!flatten) {
            if (!TextUtils.isEmpty(dataKey)) {
                dataElement = dataElement.getAsJsonObject().get(dataKey);
            }

            return GsonHolder.getGson().fromJson(dataElement, type);
        }

        if (!TextUtils.isEmpty(dataKey)) {
            dataElement = dataElement.getAsJsonObject().get(dataKey);
        }

        if (dataElement.isJsonArray()) {
            JsonArray data = dataElement.getAsJsonArray();
            data = flattenArray(data);
            dataElement = data;
        } else {
            JsonObject dataObject = dataElement.getAsJsonObject();
            dataObject = flattenObject(dataObject);
            // In the object branch, the flattened object's own JSON text is also stored as
            // original_json; array items don't get this field.
            dataObject.getAsJsonObject().addProperty("original_json", dataObject.toString());
            dataElement = dataObject;
        }

        return GsonHolder.getGson().fromJson(dataElement, type);
    }

    /**
     * Replaces each element in place. Every element must be a JSON object, or getAsJsonObject
     * throws.
     */
    private JsonArray flattenArray(JsonArray data) {
        for (int i = 0; i < data.size(); i++) {
            JsonObject itemObject = data.get(i).getAsJsonObject();
            itemObject = flattenObject(itemObject);
            data.set(i, itemObject);
        }

        return data;
    }

    /**
     * The result is the item's own quote object, modified, or a new empty object when quote is
     * missing or null. A turnover_rate without a % sign is reformatted to two decimals, so "1.234"
     * becomes "1.23%". market and tags are copied over, then every key of others, so an others key
     * overwrites a quote key of the same name.
     */
    private JsonObject flattenObject(JsonObject item) {
        JsonObject flattenObj = new JsonObject();
        if (item.has("quote") && !item.get("quote").isJsonNull()) {
            flattenObj = item.getAsJsonObject("quote");
            if (flattenObj.has("turnover_rate")) {
                JsonElement turnoverRateElement = flattenObj.get("turnover_rate");
                if (!turnoverRateElement.isJsonNull()) {
                    String turnoverRate = flattenObj.get("turnover_rate").getAsString();
                    if (turnoverRate != null && !turnoverRate.contains("%")) {
                        flattenObj.addProperty("turnover_rate", String.format("%.2f%%", Float.valueOf(turnoverRate)));
                    }
                }
            }
        }

        if (item.has("market") && !item.get("market").isJsonNull()) {
            flattenObj.add("market", item.getAsJsonObject("market"));
        }

        if (item.has("tags")) {
            flattenObj.add("tags", item.getAsJsonArray("tags"));
        }

        if (item.has("others")) {
            JsonObject other = item.getAsJsonObject("others");
            for (Map.Entry<String, JsonElement> entry : other.entrySet()) {
                flattenObj.add(entry.getKey(), entry.getValue());
            }
        }

        return flattenObj;
    }

}
