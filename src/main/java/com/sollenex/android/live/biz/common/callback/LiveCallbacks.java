/*
 * Declares a request callback that gets either a JSONObject result or an error code and message.
 */
package com.sollenex.android.live.biz.common.callback;

import org.json.JSONObject;

/**
 * 请求回调接口
 */
public class LiveCallbacks {
    public interface ResponseCallback {
        public void onSuccess(JSONObject result);
        public void onError(int errorCode, String errorMessage);
    }
}
