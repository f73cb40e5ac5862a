package com.sollenex.android.client.network;

import android.content.Context;
import android.text.TextUtils;

/**
 * The HTTP proxy the system is set to use, if any.
 */
public final class ProxyHelper {

    private ProxyHelper() {
    }

    /**
     * The proxy host of the system settings, or null when there is none.
     */
    public static String getProxyHost(Context context) {
        String host = System.getProperty("http.proxyHost");
        return TextUtils.isEmpty(host) ? null : host;
    }
}
