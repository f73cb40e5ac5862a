package com.sollenex.android.preferences;

import android.content.SharedPreferences;

/**
 * Values of the logged-in user kept in the app's preferences.
 */
public final class ObjectPreferences {
    private ObjectPreferences() {
    }

    /**
     * The id of the user who is logged in, 0 when nobody is.
     */
    public static long getUserId(SharedPreferences preferences) {
        return preferences.getLong("user_id", 0L);
    }

    /**
     * Keeps a Serializable object under the key (serialized, in Base64); a null object removes it.
     */
    public static void putObject(SharedPreferences preferences, java.io.Serializable object, String key) {
        if (object == null) {
            preferences.edit().remove(key).apply();
            return;
        }
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            preferences.edit().putString(key, android.util.Base64.encodeToString(bytes.toByteArray(),
                    android.util.Base64.NO_WRAP)).apply();
        } catch (java.io.IOException e) {
            com.sollenex.android.util.ErrorHandler.handleException(null, e);
        }
    }

    /**
     * The object kept under the key, or null when there is none or it is not of that type.
     */
    public static <T> T getObject(SharedPreferences preferences, String key, Class<T> type) {
        String text = preferences.getString(key, null);
        if (text == null) {
            return null;
        }
        try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(
                android.util.Base64.decode(text, android.util.Base64.NO_WRAP)))) {
            Object object = in.readObject();
            return type.isInstance(object) ? type.cast(object) : null;
        } catch (java.io.IOException | ClassNotFoundException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Keeps a list of string maps under the key, as a JSON array of objects.
     */
    public static void putList(SharedPreferences preferences, java.util.List<java.util.Map<String, String>> list, String key) {
        org.json.JSONArray array = new org.json.JSONArray();
        for (java.util.Map<String, String> map : list) {
            array.put(new org.json.JSONObject(map));
        }
        preferences.edit().putString(key, array.toString()).apply();
    }
}
