// Stand-in for React Native's com.facebook.react.bridge.Promise (the answer of a native method to JS).
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message, Throwable throwable);
}
