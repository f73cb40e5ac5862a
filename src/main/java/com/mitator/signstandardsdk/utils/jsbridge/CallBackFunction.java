package com.mitator.signstandardsdk.utils.jsbridge;

/**
 * Receives the answer to a call across the bridge.
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
