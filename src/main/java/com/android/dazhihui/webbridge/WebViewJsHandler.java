package com.android.dazhihui.webbridge;

import android.webkit.WebView;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.trade.TradeSessionState;

/**
 * H5执行客户端方法。
 */
public class WebViewJsHandler {

    /**
     * 分发H5对客户端方法的调用: "close" closes the screen, "reload" reloads the page, "getToken" hands the
     * page the trade session's token under its key; false for any other key (not handled here).
     */
    public static boolean dispatchJsCall(final WindowsManager screen, final WebView mWebView, final String key,
            final JsCallback jsCallback) {
        if ("close".equals(key)) {
            screen.finish();
        } else if ("reload".equals(key)) {
            mWebView.reload();
        } else if ("getToken".equals(key)) {
            jsCallback.setValue(key, TradeSessionState.lastToken);
        } else {
            return false;
        }
        return true;
    }
}
