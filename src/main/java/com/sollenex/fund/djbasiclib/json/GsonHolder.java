package com.sollenex.fund.djbasiclib.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sollenex.fund.djbasiclib.optional.adapter.OptionalTypeAdapter;

/**
 * The Gson of the fund module: it reads and writes the Optional fields of the fund models
 * (a JSON null or a missing value is Optional.absent()), and writes the NaN that the models hold
 * for a missing number (CacheManager stores holdings with it).
 */
public class GsonHolder {
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapterFactory(OptionalTypeAdapter.FACTORY)
            .serializeSpecialFloatingPointValues()
            .create();

    public static Gson getGson() {
        return GSON;
    }
}
