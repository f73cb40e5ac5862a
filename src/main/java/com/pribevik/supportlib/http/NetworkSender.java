/*
 * Extends NetworkBase with a static send taking a path, data, a token, maps and a ResultListener.
 * The private buildRequest returns null, and send has an empty body.
 */
package com.pribevik.supportlib.http;

import android.content.Context;

import java.util.Map;

/**
 * No-op network sender.
 */
public class NetworkSender extends NetworkBase {

    public static void send(Context context, int type, String path, String data,
            String token, Map<String, String> params, boolean encrypt,
            Map<String, String> extra, ResultListener listener) {
    }

    private static RequestParams buildRequest(Context context, String url, String data,
            Map<String, String> params, boolean extra, Map<String, String> listener) {
        return null;
    }
}
