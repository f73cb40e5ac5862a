/*
 * Reads typed values from a Gson JsonObject. A null object, a null key, a missing key and a JSON
 * null value all count as absent, and in each case the caller's default comes back. The OrZero and
 * OrNull variants fix that default.
 */
package com.sollenex.android.common.format;

import com.google.gson.JsonObject;

public class JsonHelper {

    public static boolean isAbsent(JsonObject object, String key) {
        if (object == null || key == null) {
            return true;
        }
        // A key that is present but holds JSON null counts as absent, so {"a":null} returns the
        // default instead of failing in a getAs call.
        return !(object.has(key) && object.get(key) != null && !object.get(key).isJsonNull());
    }

    public static int getInt(JsonObject object, String key, int defaultValue) {
        if (isAbsent(object, key)) {
            return defaultValue;
        }
        // A present value is converted by Gson. A value that cannot convert, such as a non-numeric
        // string, throws instead of returning the default.
        return object.get(key).getAsInt();
    }

    public static int getIntOrZero(JsonObject object, String key) {
        return getInt(object, key, 0);
    }

    public static long getLongOrZero(JsonObject object, String key) {
        return getLong(object, key, 0);
    }

    public static long getLong(JsonObject object, String key, long defaultValue) {
        if (isAbsent(object, key)) {
            return defaultValue;
        }
        return object.get(key).getAsLong();
    }

    public static String getStringOrNull(JsonObject object, String key) {
        return getString(object, key, null);
    }

    public static String getString(JsonObject object, String key, String defaultValue) {
        if (isAbsent(object, key)) {
            return defaultValue;
        }
        return object.get(key).getAsString();
    }
}
