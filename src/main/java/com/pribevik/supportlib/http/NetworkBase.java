package com.pribevik.supportlib.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pribevik.supportlib.SdkConfig;
import com.zalnolia.tools.crypto.CryptoHelper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Base network utility: sends the requests of its subclasses over HTTP.
 */
public class NetworkBase {

    private static final OkHttpClient client = new OkHttpClient();

    private static RequestParams prepareCall(final Context context, final String url, final String path, final RequestListener listener, final int flags) {
        return null;
    }

    /**
     * The sign of a request to the service protoName at version carrying callData: the hex MD5 of
     * protoName, version, callData's form and the app's key (SdkConfig.apiKey), joined by '&'.
     */
    protected static String signRequest(final String protoName, final String version, final RequestParams callData) {
        StringBuilder hex = new StringBuilder();
        for (byte b : CryptoHelper.digest((protoName + "&" + version + "&" + callData + "&" + SdkConfig.apiKey).getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Sends body (a form, see RequestParams) to url: mode 1 posts it, any other mode GETs url with
     * body as its query. A non-empty token goes in the "token" header. SdkConfig.serverUrl, when
     * set, is the server every request goes to, with url's path kept. The response reaches the
     * listener, then the callback, on the main thread.
     */
    protected static void dispatch(final int mode, final Context ctx, final String url, final String body, final String token, final RequestListener listener, final int flags, final RequestCallback callback) {
        HttpUrl address = HttpUrl.get(url);
        if (!TextUtils.isEmpty(SdkConfig.serverUrl)) {
            address = HttpUrl.get(SdkConfig.serverUrl).resolve(address.encodedPath().substring(1));
        }
        Request.Builder request = new Request.Builder();
        if (mode == 1) {
            request.url(address).post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), body == null ? "" : body));
        } else {
            request.url(address.newBuilder().encodedQuery(TextUtils.isEmpty(body) ? null : body).build());
        }
        if (!TextUtils.isEmpty(token)) {
            request.header("token", token);
        }
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(-1, String.valueOf(e.getMessage()), false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    deliver(response.code(), response.body().string(), response.isSuccessful());
                } finally {
                    response.close();
                }
            }

            private void deliver(final int code, final String text, final boolean success) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResponse(code, text);
                        }
                        if (callback == null) {
                            return;
                        }
                        if (success) {
                            callback.onSuccess(text);
                        } else {
                            callback.onFailure(code, text);
                        }
                    }
                });
            }
        });
    }

    public static String getAppVersion(Context ctx) {
        return null;
    }

    /**
     * The address of a GET to url: body (a form) and then callData's form as its query.
     */
    protected static String encodeRequest(final String url, final String body, final RequestParams callData) {
        String query = TextUtils.isEmpty(body) ? "" : body;
        if (callData != null && callData.toString().length() > 0) {
            query += (query.isEmpty() ? "" : "&") + callData;
        }
        return query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
    }
}
