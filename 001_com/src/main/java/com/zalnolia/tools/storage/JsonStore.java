package com.zalnolia.tools.storage;

import org.json.JSONObject;

public class JsonStore {

    private JSONObject primaryJson;
    private JSONObject secondaryJson;
    /**
     * defaultKey is shared by every JsonStore instance.
     */
    public static String defaultKey;

    public byte[] readBytes(String key) {
        return null;
    }

    public byte[] readBytesWithKey(final String name, final String key) {
        return null;
    }

    /**
     * Static, so it checks an entry without needing a store instance.
     */
    public static boolean checkEntry(String publicKey, String name, String key) {
        return false;
    }

    private JSONObject loadJson() {
        return null;
    }

    private JSONObject loadSecondaryJson() {
        return null;
    }

    private void writeJson(JSONObject jsonObj, String key, String action) {
    }

    private void removeKey(String name) {
    }

    private void saveEntry(String name, String key) {
    }

}
