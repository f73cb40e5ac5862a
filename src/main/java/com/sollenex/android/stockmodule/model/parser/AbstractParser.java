/*
 * Base for parsers that map org.json objects to typed values: subclasses supply the single-object
 * parse, and the array parse throws unless a subclass overrides it. The static getters all follow
 * one pattern: check the key with hasKeyAndValueNotNull, convert it, and on a JSONException log it
 * and return the caller's default instead of throwing.
 */
package com.sollenex.android.stockmodule.model.parser;

import android.text.TextUtils;

import com.rensara.framework.log.debug.LogManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractParser<T> implements Parser<T> {

    @Override
    public abstract T parse(JSONObject json) throws JSONException;

    /**
     * Any subclass that accepts arrays must override this, since the base rejects every array.
     */
    @Override
    public ArrayList parse(JSONArray array) throws JSONException {
        // Implement in sub class
        throw new JSONException("Unexpected JSONArray parse type encountered.");
    }

    public static boolean hasKeyAndValueNotNull(JSONObject json, String jsonKey) throws JSONException {
        if (!json.has(jsonKey))
            return false;
        Object val = json.opt(jsonKey);
        // A key counts only if its value is not JSON null and its string form is non-empty, so
        // {"a":""} gives false and getString(json, "a", "x") returns "x".
        if (val == null || json.isNull(jsonKey) || TextUtils.isEmpty(json.getString(jsonKey))) {
            return false;
        }
        return true;
    }

    public static long getLong(JSONObject json, String jsonKey, long defaultValue) {
        long value = defaultValue;
        try {
            if (hasKeyAndValueNotNull(json, jsonKey)) {
                // A present value that cannot be converted, such as "abc" read as a long, throws
                // here and is caught below, so defaultValue is kept.
                value = json.getLong(jsonKey);
            }
        } catch (JSONException e) {
            LogManager.instance.error(e);
        }
        return value;
    }

    public static String getString(JSONObject json, String jsonKey, String defaultValue) {
        String value = defaultValue;
        try {
            if (hasKeyAndValueNotNull(json, jsonKey)) {
                value = json.getString(jsonKey);
            }
        } catch (JSONException e) {
            LogManager.instance.error(e);
        }
        return value;
    }

    public static int getInt(JSONObject json, String jsonKey, int defaultValue) {
        int value = defaultValue;
        try {
            if (hasKeyAndValueNotNull(json, jsonKey)) {
                value = json.getInt(jsonKey);
            }
        } catch (JSONException e) {
            LogManager.instance.error(e);
        }
        return value;
    }

    public static boolean getBoolean(JSONObject json, String jsonKey, boolean defaultValue) {
        boolean value = defaultValue;
        try {
            if (hasKeyAndValueNotNull(json, jsonKey)) {
                value = json.getBoolean(jsonKey);
            }
        } catch (JSONException e) {
            LogManager.instance.error(e);
        }
        return value;
    }

    public static double getDouble(JSONObject json, String jsonKey, double defaultValue) {
        double value = defaultValue;
        try {
            if (hasKeyAndValueNotNull(json, jsonKey)) {
                value = json.getDouble(jsonKey);
            }
        } catch (JSONException e) {
            LogManager.instance.error(e);
        }
        return value;
    }
}
