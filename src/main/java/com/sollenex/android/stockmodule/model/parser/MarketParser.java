/*
 * Extracts a typed result from a response whose payload sits under "data", or under a named child
 * of it. In plain mode the element goes straight to Gson. In quote mode analyseQuote first
 * flattens each quote object, merging its quote fields, market, tags and others into one object,
 * and Gson then maps that to the stored type. A single quote object also gets an original_json
 * property.
 */
package com.sollenex.android.stockmodule.model.parser;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.client.parser.ResponseParser;

import java.lang.reflect.Type;
import java.util.Map;

public class MarketParser<T> extends ResponseParser<T> {

    private boolean isQuote = false;
    /**
     * The quote constructor passes only the type to the superclass, so name and type are kept here
     * and parse reads these fields.
     */
    private Type type;
    private String name;

    public MarketParser(String name, Type type) {
        super(name, type);
        this.name = name;
        this.type = type;
    }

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
    public T parse(String rawResultContent) {
        JsonObject jsonObj = GsonHolder.GsonProvider.getGson().fromJson(rawResultContent, JsonObject.class);
        JsonObject clazz = jsonObj.get("data").getAsJsonObject();
        JsonElement jsonElement = clazz;
        if (!isQuote) {
            if (!TextUtils.isEmpty(name)) {
                jsonElement = clazz.get(name);
                return GsonHolder.GsonProvider.getGson().fromJson(jsonElement, type);
            } else {
                return GsonHolder.GsonProvider.getGson().fromJson(jsonElement, type);
            }
        }

        // In quote mode an empty name means the whole data object is treated as the quote payload.
        if (!TextUtils.isEmpty(name)) {
            jsonElement = clazz.get(name);
        }

        if (jsonElement.isJsonArray()) {
            jsonElement = analyseQuoteArray(jsonElement.getAsJsonArray());
        } else {
            jsonElement = analyseQuote(jsonElement.getAsJsonObject());
            // original_json holds the text of the flattened object as it was before this property
            // is added, so the text does not contain itself.
            jsonElement.getAsJsonObject().addProperty("original_json", jsonElement.toString());
        }
        return GsonHolder.GsonProvider.getGson().fromJson(jsonElement, type);
    }

    private JsonArray analyseQuoteArray(JsonArray array) {
        for (int i = 0; i < array.size(); i++) {
            // Every element must be an object; each is replaced in place by its flattened form, so
            // the input array is changed and then returned.
            array.set(i, analyseQuote(array.get(i).getAsJsonObject()));
        }
        return array;
    }

    private JsonObject analyseQuote(JsonObject object) {
        // Starts empty, so an entry with no quote member still yields an object holding only
        // market, tags and others.
        JsonObject resObject = new JsonObject();
        if (object.has("quote") && !object.get("quote").isJsonNull()) {
            // The nested quote object itself becomes the result, so the additions below also
            // change the input object.
            resObject = object.getAsJsonObject("quote");
            if (resObject.has("turnover_rate")) {
                JsonElement jsonElement = resObject.get("turnover_rate");
                if (!jsonElement.isJsonNull()) {
                    String temp = jsonElement.getAsString();
                    if (temp != null && !temp.contains("%")) {
                        try {
                            // A bare number gets two decimals and a percent sign, so "1.234"
                            // becomes "1.23%". Values that already contain % are left unchanged.
                            resObject.addProperty("turnover_rate", String.format("%.2f%%", Float.valueOf(temp)));
                        } catch (NumberFormatException e) {
                            // Non-numeric text is left as it is.
                        }
                    }
                }

            }
        }
        if (object.has("market") && !object.get("market").isJsonNull()) {
            resObject.add("market", object.getAsJsonObject("market"));
        }
        if (object.has("tags") && !object.get("tags").isJsonNull()) {
            resObject.add("tags", object.getAsJsonArray("tags"));
        }
        if (object.has("others") && !object.get("others").isJsonNull()) {
            JsonObject object1 = object.getAsJsonObject("others");
            // Entries of others are copied to the top level and replace any quote field, market or
            // tags entry with the same key.
            for (Map.Entry<String, JsonElement> item : object1.entrySet()) {
                resObject.add(item.getKey(), item.getValue());
            }
        }
        return resObject;
    }
}
