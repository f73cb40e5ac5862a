/*
 * Helpers for reading org.json objects where a missing, JSON-null or empty field should yield a
 * caller-supplied default rather than an exception. Each typed getter first checks
 * hasKeyAndValueNotNull and only then calls the matching strict JSONObject getter. A conversion
 * failure is logged and the default returned. Subclasses supply single-object parsing; array
 * parsing throws unless overridden.
 */
package com.sollenex.android.common.model.parser;

import android.text.TextUtils;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.stockmodule.model.parser.Parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractParser<T> implements Parser<T> {
    @Override
    public abstract T parse(JSONObject json) throws JSONException;

    /**
     * Any subclass that must accept a top-level array has to override this, since the base version
     * always throws.
     */
    @Override
    public ArrayList parse(JSONArray jsonArray) throws JSONException {
        throw new JSONException("Unexpected JSONArray parse type encountered.");
    }

    /**
     * All four checks must pass; an empty string value such as "" counts as absent, while numbers
     * pass because getString returns their text form, so 0 yields "0".
     */
    public static boolean hasKeyAndValueNotNull(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject.has(key) && jsonObject.opt(key) != null
                && !jsonObject.isNull(key) && !TextUtils.isEmpty(jsonObject.getString(key));
    }

    /**
     * Example: a value of "abc" passes the presence check, getLong throws, the error is logged and
     * defaultValue comes back; a value of "" skips getLong entirely.
     */
    public static long getLong(JSONObject jsonObject, String key, long defaultValue) {
        try {
            if (hasKeyAndValueNotNull(jsonObject, key)) {
                return jsonObject.getLong(key);
            }
        } catch (JSONException e) {
            LogManager.INSTANCE.error(e);
        }
        return defaultValue;
    }

    public static String getString(JSONObject jsonObject, String key, String defaultValue) {
        try {
            if (hasKeyAndValueNotNull(jsonObject, key)) {
                return jsonObject.getString(key);
            }
        } catch (JSONException e) {
            LogManager.INSTANCE.error(e);
        }
        return defaultValue;
    }


    public static int getInt(JSONObject jsonObject, String key, int defaultValue) {
        try {
            if (hasKeyAndValueNotNull(jsonObject, key)) {
                return jsonObject.getInt(key);
            }
        } catch (JSONException e) {
            LogManager.INSTANCE.error(e);
        }
        return defaultValue;
    }

    /**
     * Any value that JSONObject.getBoolean cannot coerce to a boolean ends in the logged-exception
     * path and yields defaultValue.
     */
    public static boolean getBoolean(JSONObject jsonObject, String key, boolean defaultValue) {
        try {
            if (hasKeyAndValueNotNull(jsonObject, key)) {
                return jsonObject.getBoolean(key);
            }
        } catch (JSONException e) {
            LogManager.INSTANCE.error(e);
        }
        return defaultValue;
    }

    public static double getDouble(JSONObject jsonObject, String key, double defaultValue) {
        try {
            if (hasKeyAndValueNotNull(jsonObject, key)) {
                return jsonObject.getDouble(key);
            }
        } catch (JSONException e) {
            LogManager.INSTANCE.error(e);
        }
        return defaultValue;
    }

}
