// Stand-in for React Native's com.facebook.react.bridge.WritableNativeArray: a plain list in Java, no native side.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray implements WritableArray {
    private final ArrayList<Object> values = new ArrayList<>();

    @Override
    public void pushMap(WritableMap value) {
        // Stores a copy of the nested map taken now, so later writes to it are not seen; React
        // Native accepts only native maps here.
        values.add(value == null ? null : value.toHashMap());
    }

    @Override
    public void pushArray(WritableArray value) {
        values.add(value == null ? null : value.toArrayList());
    }

    @Override
    public void pushBoolean(boolean value) {
        values.add(value);
    }

    @Override
    public void pushInt(int value) {
        values.add((double) value);
    }

    @Override
    public void pushDouble(double value) {
        values.add(value);
    }

    @Override
    public void pushString(String value) {
        values.add(value);
    }

    @Override
    public void pushNull() {
        values.add(null);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        return new ArrayList<>(values);
    }
}
