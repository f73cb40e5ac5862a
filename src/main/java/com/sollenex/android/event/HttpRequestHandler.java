/*
 * Pluggable transport for the logging system: it takes a URL and multipart parameters and reports
 * a Boolean result through the listener.
 */
package com.sollenex.android.event;

import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.body.MultipartParams;

/**
 * 日志系统的HTTP请求接口
 *
 */
public interface HttpRequestHandler {

    void request(String url, MultipartParams params, ResponseListener<Boolean> listener);
}
