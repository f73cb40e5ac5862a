/*
 * Sends user behavior reports for the event module as multipart POSTs through the shared
 * ApiClient, tagged "user_behavior".
 */
package com.sollenex.android.base;

import com.sollenex.android.event.HttpRequestHandler;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.body.MultipartParams;

public class UserBehaviorReporter implements HttpRequestHandler {

    @Override
    public void request(String url, MultipartParams params, ResponseListener<Boolean> listener) {
        // Null params drop the report silently, and the listener is never called.
        if (params == null) {
            return;
        }
        ApiManager.getHttpClient().post(url, "user_behavior", params, listener);
    }
}
