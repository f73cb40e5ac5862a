package com.sollenex.android.trade;

import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.sollenex.android.common.UrlRouter;

/**
 * Decides which links of a broker's trade page leave the web view: a link the app has a native
 * screen for opens that screen; every other link loads in the page.
 */
public class UrlInterceptor {
    private final Fragment host;
    private final WebView webView;

    public UrlInterceptor(Fragment host, WebView webView) {
        this.host = host;
        this.webView = webView;
    }

    public boolean shouldIntercept(String url) {
        if (host.getContext() == null) {
            return false;
        }
        Intent intent = UrlRouter.resolveIntent(url, host.getContext());
        if (intent == null) {
            return false;
        }
        host.startActivity(intent);
        return true;
    }
}
