/*
 * Lenient org.json readers that never throw: JSON null and missing keys turn into "" or 0. Parse
 * and conversion failures are logged and replaced by the same defaults.
 */
package com.sollenex.android.common.model.parser;

import com.rensara.framework.log.debug.LogManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
    /**
     * Invalid JSON text makes the constructor throw, which is logged, and "" is returned.
     */
    public static String getString(String json, String name) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return getString(jsonObject, name);
        } catch (JSONException e) {
            LogManager.INSTANCE.error(e);
        }
        return "";
    }
    public static String getString(JSONObject jsonObject, String name) {
        try {
            // isNull is true both for a missing key and for JSON null, so either gives "".
            return jsonObject.isNull(name) ? "" : jsonObject.getString(name);
        } catch (JSONException e) {
            LogManager.INSTANCE.error(e);
        }
        return "";
    }

    public static double getDouble(JSONObject jsonObject, String name) {
        try {
            return jsonObject.isNull(name) ? 0.0 : jsonObject.getDouble(name);
        } catch (JSONException e) {
            LogManager.INSTANCE.error(e);
        }
        return 0;
    }

    public static double getDouble(JSONArray jsonArray, int position) {
        try {
            // Catching Exception covers an out-of-range position and a non-numeric element alike;
            // both return 0.
            return jsonArray.getDouble(position);
        } catch (Exception e) {
            LogManager.INSTANCE.error(e);
        }
        return 0;
    }
}
