/*
 * A WebView that turns off geolocation when it is built and sends single-argument loads through
 * the header overload. On back navigation it skips an entry whose URL matches a payment path by
 * stepping back two entries. Layout-editor previews skip the settings call.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class SNBWebView extends WebView {

    public SNBWebView(Context context) {
        super(context);
        // Skipped in layout-editor previews, where isInEditMode returns true.
        if (!isInEditMode()) {
            disableGeolocation();
        }

    }

    public SNBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            disableGeolocation();
        }

    }

    public SNBWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            disableGeolocation();
        }

    }

    /**
     * 禁用位置定位
     */
    public void disableGeolocation() {
        getSettings().setGeolocationEnabled(false);
    }

    @Override
    public void loadUrl(String url) {
        // Passing an empty header map sends every load through the two-argument overload.
        loadUrl(url, new HashMap<String, String>());
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHeaders) {
        super.loadUrl(url, additionalHeaders);
    }

    // 上一页是支付页时跳过它，直接后退两步
    @Override
    public void goBack() {
        WebBackForwardList history = copyBackForwardList();
        // The index check makes sure an entry before the current one exists before its URL is
        // read.
        if (history.getCurrentIndex() > 0
                && (history.getItemAtIndex(history.getCurrentIndex() - 1)
                .getUrl().contains("www.xiaoyusan.com/pay"))) {
            goBackOrForward(-2);
            return;
        } else {
            super.goBack();
        }
    }

}
