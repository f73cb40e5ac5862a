package com.sollenex.android.common;

import android.content.Context;
import android.text.TextUtils;

/**
 * Opens a link in the app's web view, even when a native screen could show it; a fund link opens its
 * fund screen.
 */
public class WebRouter {

    /** Returns false for an empty link or a null context. */
    public static boolean open(String url, Context context) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        return UrlRouter.openFundUrl(url, context) || UrlRouter.start(context, UrlRouter.webIntent(url, context));
    }
}
