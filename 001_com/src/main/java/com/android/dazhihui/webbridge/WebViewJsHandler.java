package com.android.dazhihui.webbridge;

import android.webkit.WebView;

import com.android.dazhihui.WindowsManager;

/**
 * H5执行客户端方法。
 */
public class WebViewJsHandler {

    /**
     * 分发H5对客户端方法的调用
     */
    public static boolean dispatchJsCall(final WindowsManager screen, final WebView mWebView, final String key,
            final JsCallback jsCallback) {
        // Always returns false, so no H5 key is reported as handled here.
        return false;
    }
}
