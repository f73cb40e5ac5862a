/*
 * Converts a list of strings to a JSON array text and back through the shared Gson instance; a
 * null input gives null either way, so absent values pass through unchanged.
 */
package com.sollenex.android.converter;

import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder.GsonProvider;

import java.util.ArrayList;
import java.util.List;

public class StringListConverter {
    public List<String> fromJson1(String json) {
        if (json == null) {
            return null;
        }
        return GsonProvider.getGson().fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    public String toJson1(List<String> strings) {
        if (strings == null) {
            return null;
        }
        return GsonProvider.getGson().toJson(strings);
    }
}
