package com.sollenex.gear.common.util;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * An object's fields as a URL query: its JSON fields that hold a plain value, name=value joined
 * by '&', the values URL-encoded.
 */
public class QueryStringUtil {

    public static String toQueryString(Object object) {
        JsonElement tree = new Gson().toJsonTree(object);
        StringBuilder query = new StringBuilder();
        if (!(tree instanceof JsonObject)) {
            return "";
        }
        for (Map.Entry<String, JsonElement> field : ((JsonObject) tree).entrySet()) {
            if (!field.getValue().isJsonPrimitive()) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(Uri.encode(field.getKey())).append('=').append(Uri.encode(field.getValue().getAsString()));
        }
        return query.toString();
    }
}
