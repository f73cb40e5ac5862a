package com.pribevik.supportlib.http;

import android.content.Context;

/**
 * Base network utility (NOP)
 */
public class NetworkBase {

    private static RequestParams prepareCall(final Context context, final String url, final String path, final RequestListener listener, final int flags) {
        return null;
    }

    protected static String signRequest(final String protoName, final String version, final RequestParams callData) {
        return null;
    }

    protected static void dispatch(final int mode, final Context ctx, final String url, final String body, final String token, final RequestListener listener, final int flags, final RequestCallback callback) {

    }

    public static String getAppVersion(Context ctx) {
        return null;
    }

    protected static String encodeRequest(final String url, final String body, final RequestParams callData) {
        return null;
    }
}
