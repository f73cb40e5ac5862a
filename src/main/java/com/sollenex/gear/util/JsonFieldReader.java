/*
 * Reads typed values out of Gson JsonObjects, substituting a default when a field is missing or
 * JSON null. Each getter first asks isAbsent and only then converts with Gson's getAsX, so the
 * default covers absence but not a value of the wrong shape. The overloads without a default
 * argument use 0, null or an empty string.
 */
package com.sollenex.gear.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class JsonFieldReader {
    public static boolean isAbsent(JsonObject jsonObject, String field) {
        // Absent means a null object, a null field name, a missing key or an explicit JSON null;
        // an empty string or 0 counts as present.
        return jsonObject == null || field == null || !jsonObject.has(field) || jsonObject.get(field) == null || jsonObject.get(field).isJsonNull();
    }

    public static int getInt(JsonObject jsonObject, String field, int dftValue) {
        if (isAbsent(jsonObject, field)) {
            return dftValue;
        }
        // Gson converts primitives loosely: {"n":"12"} yields 12. A non-numeric string throws
        // NumberFormatException, and an object value throws instead of falling back to the
        // default.
        return jsonObject.get(field).getAsInt();
    }

    public static int getInt(JsonObject jsonObject, String field) {
        return getInt(jsonObject, field, 0);
    }

    public static long getLong(JsonObject jsonObject, String field) {
        return getLong(jsonObject, field, 0);
    }

    public static long getLong(JsonObject jsonObject, String field, long dftValue) {
        if (isAbsent(jsonObject, field)) {
            return dftValue;
        }
        return jsonObject.get(field).getAsLong();
    }

    public static float getFloat(JsonObject jsonObject, String field) {
        return getFloat(jsonObject, field, 0);
    }

    public static float getFloat(JsonObject jsonObject, String field, float dftValue) {
        if (isAbsent(jsonObject, field)) {
            return dftValue;
        }
        return jsonObject.get(field).getAsFloat();
    }

    public static double getDouble(JsonObject jsonObject, String field) {
        return getDouble(jsonObject, field, 0);
    }

    public static double getDouble(JsonObject jsonObject, String field, double defaultValue) {
        if (isAbsent(jsonObject, field)) {
            return defaultValue;
        }
        return jsonObject.get(field).getAsDouble();
    }

    public static String getString(JsonObject jsonObject, String field) {
        return getString(jsonObject, field, null);
    }

    public static String getStringOrEmpty(JsonObject jsonObject, String field) {
        return getString(jsonObject, field, "");
    }

    public static String getString(JsonObject jsonObject, String field, String dftValue) {
        if (isAbsent(jsonObject, field)) {
            return dftValue;
        }
        // A number or boolean value comes back as its text, so 5 becomes "5".
        return jsonObject.get(field).getAsString();
    }

    public static boolean getBoolean(JsonObject jsonObject, String field, boolean dftValue) {
        if (isAbsent(jsonObject, field)) {
            return dftValue;
        }
        // A string value is read with Boolean.parseBoolean, so "true" in any letter case gives
        // true and any other text, such as "yes", gives false.
        return jsonObject.get(field).getAsBoolean();
    }

    public static List<String> toStringList(JsonArray jsonArray) {
        List<String> result = new ArrayList<>();

        // A null array gives an empty list that callers can still add to.
        if (jsonArray == null) {
            return result;
        }

        for (int i = 0; i < jsonArray.size(); ++i) {
            // Elements are converted in index order; a JSON null or object element throws instead
            // of being skipped.
            result.add(jsonArray.get(i).getAsString());
        }
        return result;
    }
}
