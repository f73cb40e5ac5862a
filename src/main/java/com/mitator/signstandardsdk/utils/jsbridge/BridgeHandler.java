package com.mitator.signstandardsdk.utils.jsbridge;

/**
 * Handles a call from the page: data is its argument, function answers it.
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
