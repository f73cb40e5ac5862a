package com.zalnolia.tools.storage;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class JsonStore {

    private JSONObject primaryJson;
    private JSONObject secondaryJson;
    /**
     * defaultKey is shared by every JsonStore instance.
     */
    public static String defaultKey;

    /**
     * The bytes kept under key, defaultKey kept there first when none are.
     */
    public byte[] readBytes(String key) {
        return readBytesWithKey(key, defaultKey);
    }

    /**
     * The UTF-8 bytes of the text kept under name; when none is, key is kept there first (a null
     * key keeps nothing, and null comes back).
     */
    public byte[] readBytesWithKey(final String name, final String key) {
        if (!loadJson().has(name) && key != null) {
            saveEntry(name, key);
        }
        String kept = loadJson().optString(name, null);
        return kept == null ? null : kept.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Static, so it checks an entry without needing a store instance.
     */
    public static boolean checkEntry(String publicKey, String name, String key) {
        return false;
    }

    private JSONObject loadJson() {
        if (primaryJson == null) {
            primaryJson = new JSONObject();
        }
        return primaryJson;
    }

    private JSONObject loadSecondaryJson() {
        return null;
    }

    private void writeJson(JSONObject jsonObj, String key, String action) {
        try {
            jsonObj.put(key, action);
        } catch (JSONException e) {
            // a null key: nothing is kept
        }
    }

    private void removeKey(String name) {
    }

    private void saveEntry(String name, String key) {
        writeJson(loadJson(), name, key);
    }

}
