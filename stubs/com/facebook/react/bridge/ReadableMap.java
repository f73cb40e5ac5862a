// Stand-in for React Native's com.facebook.react.bridge.ReadableMap (the runtime is a host program that is not built here).
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    HashMap<String, Object> toHashMap();
}
