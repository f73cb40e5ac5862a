// Stand-in for React Native's com.facebook.react.bridge.WritableNativeMap: a plain map in Java, no native side.
package com.facebook.react.bridge;

import java.util.HashMap;

public class WritableNativeMap implements WritableMap {
    private final HashMap<String, Object> values = new HashMap<>();

    @Override
    public void putMap(String key, WritableMap value) {
        // Stores a copy of the nested map taken now, so later writes to it are not seen; React
        // Native accepts only native maps here.
        values.put(key, value == null ? null : value.toHashMap());
    }

    @Override
    public void putArray(String key, WritableArray value) {
        values.put(key, value == null ? null : value.toArrayList());
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, (double) value);
    }

    @Override
    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putNull(String key) {
        values.put(key, null);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(values);
    }
}
