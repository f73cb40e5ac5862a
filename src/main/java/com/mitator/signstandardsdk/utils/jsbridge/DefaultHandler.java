package com.mitator.signstandardsdk.utils.jsbridge;

/**
 * Answers the page's calls that no registered handler takes, with an empty answer.
 */
public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
