/*
 * Forwards HTTP requests from web pages through the app's HTTP client and returns the results to
 * JS callbacks. requestWithAccessToken flattens JSON params into strings and reduces the target to
 * a path. It adds a signature and broker tokens for matching paths or hosts, and can switch some
 * paths to a full URL. requestH5Api takes its URL and headers from FundApi and ties its listener
 * to the activity's liveness. batchRequest merges several URLs into one call and returns their
 * results as an array in input order. On success each loads finishCallback; on error each runs
 * errorCallback with a message and passes finishCallback to showToast.
 */
package com.sollenex.android.base.h5;

import android.app.Activity;
import android.net.Uri;

import com.android.volley.TimeoutError;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.LoginHelper;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.util.HashUtil;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFNetworkException;
import com.sollenex.android.stockmodule.util.FundApi;
import com.sollenex.android.trade.model.BrokerAccountToken;
import com.sollenex.gear.common.js.H5Storage;
import com.sollenex.gear.common.js.JsBridgeHost;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.xueying.trade.dispatch.TradeService;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class H5RequestHelper {

    public static void requestWithAccessToken(Activity activity, final JsBridgeHost jsBridgeHost, String uri, String method, int timeout,
                                              JsonObject rawParams, String successCallback, String finishCallback, String errorCallback, boolean isWriteRequest) {
        Map<String, String> params = new HashMap<>();
        BrokerAccountToken accountToken = null;
        if (rawParams != null && !rawParams.isJsonNull()) {
            // Primitive values keep their string form, so the number 5 becomes "5". Objects,
            // arrays and JSON null are serialized by Gson, so a nested {"a":1} is sent as that
            // text.
            for (Map.Entry<String, JsonElement> entry : rawParams.entrySet()) {
                if (entry.getValue() != null && entry.getValue().isJsonPrimitive()) {
                    params.put(entry.getKey(), entry.getValue().getAsString());
                } else {
                    params.put(entry.getKey(), GsonHolder.GsonProvider.getGson().toJson(entry.getValue()));
                }
            }
            // A non-empty aid selects a broker token through LoginHelper. Without one,
            // putAccessTokens later adds nothing.
            String aid = getStringOrEmpty(rawParams, "aid");

            if (!TextFormatter.isEmpty(aid)) {
                accountToken = getBrokerToken(aid);
            }
        }

        final String preloadTag = "_h5";
        final String preloadKey = "snowballsecurities.com";
        // Every request carries _h5, set from H5Storage's update time for a fixed key, with "--"
        // passed as the fallback.
        params.put(preloadTag, H5Storage.getUpdateTime(preloadKey, "--"));
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(Object rawResponse) {
                handleResponse((JsonElement) rawResponse);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                String msg = exception.toString();
                // A network exception gets a fixed network-error text, and a timeout cause gets a
                // generic request-error text. Otherwise toString() is used, and any text
                // containing "404 Not Found" is cut down to "404".
                if (exception instanceof SNBFNetworkException) {
                    msg = "网络出错，请检查后再试";
                } else {
                    if (exception.getCause() instanceof TimeoutError) {
                        msg = "请求出错";
                    }
                }
                if (msg.contains("404 Not Found")) {
                    msg = "404";
                }
                jsBridgeHost.runScript(errorCallback, msg);
                jsBridgeHost.showToast(finishCallback);
            }

            // A null body still loads successCallback with no argument, so the page hears back
            // either way; finishCallback follows in both cases.
            public void handleResponse(JsonElement jsonObject) {
                if (jsonObject != null) {
                    jsBridgeHost.callJs(successCallback, jsonObject.toString());
                } else {
                    jsBridgeHost.loadUrl(successCallback);
                }
                jsBridgeHost.loadUrl(finishCallback);
            }


        };
        String key = "api.brokerage.example";
        String url = "";
        if (!uri.contains(key)) {
            if (uri.startsWith("https://")) {
                url = uri.indexOf("/", 8) < 0 ? "/" : uri.substring(uri.indexOf("/", 8));
            } else if (uri.startsWith("http://")) {
                url = uri.indexOf("/", 7) < 0 ? "/" : uri.substring(uri.indexOf("/", 7));
            } else {
                url = uri;
            }
        }
        if (!url.startsWith("/")) {
            url = "/" + url;
        }

        // Only paths under /tc/ get the signature, the possible domain switch, tokens and the
        // custom timeout. Other paths, including the "/" left when uri contains the key, take the
        // else branch with uri used as is. The signature is SHA-1 of a fixed prefix followed by
        // the MD5 of the current millis, so it changes on every call.
        if (url.startsWith("/tc/")) {
            // /tc/ 接口需要附带签名
            params.put("signature", HashUtil.sha1(String.format("%s%s", "SIGNATURE_SALT_PLACEHOLDER", HashUtil.md5(Long.toString(System.currentTimeMillis())))));


            boolean sellEndpoint;
            boolean newGuojinSystem;
            // The full-URL switch needs all three: /GJZQ/ in the path, a tid param, and the
            // preference flag, which defaults to true.
            if (url.contains("/GJZQ/") && params.containsKey("tid")
                    && PreferenceHelper.getBoolean("feature_guojin_new_system", true)) {
                sellEndpoint = true;
            } else {
                sellEndpoint = false;
            }
            newGuojinSystem = sellEndpoint;

            // 开户页不切换域名
            if (newGuojinSystem && !uri.contains("/GJZQ/opening.json")) {
                url = "https://trade.partner.example" + url;
            }

            putAccessTokens(params, accountToken, isWriteRequest);

            // timeout is passed only when it is above 1000; 1000 or less uses the client's
            // default.
            if (timeout > 1000) {
                ApiManager.getHttpClient().request(url, method, params, timeout, listener);
            } else {

                ApiManager.getHttpClient().request(url, method, params, listener);
            }
        } else {
            url = uri;
            String host = Uri.parse(url).getHost();
            // Outside /tc/, tokens are added only when the parsed host is the key domain or one of
            // its subdomains, or when there is no host at all, as with a relative path.
            if (host == null || isHostOf(host, key)) {
                putAccessTokens(params, accountToken, isWriteRequest);
            }
            ApiManager.getHttpClient().request(url, method, params, listener);
        }
    }

    private static boolean isHostOf(String host, String domain) {
        // The match ignores case and needs either an exact match or a "." + domain suffix. With
        // domain "d.com", host "x.D.com" matches and "xd.com" does not.
        String normalized = host.toLowerCase(Locale.ROOT);
        return normalized.equals(domain) || normalized.endsWith("." + domain);
    }

    private static void putAccessTokens(Map<String, String> params, BrokerAccountToken accountToken, boolean isWriteRequest) {
        if (accountToken != null) {
            // The write token is added only for write requests, and the read token whenever a
            // token was found.
            if (isWriteRequest) {
                params.put("write_access_token", accountToken.getWriteToken());
            }
            params.put("read_access_token", accountToken.getReadToken());
        }
    }

    public static void requestH5Api(Activity activity, final JsBridgeHost jsBridgeHost, String apiPath, String method, int timeout,
                                              JsonObject rawParams, String successCallback, String finishCallback, String errorCallback) {

        // Params are flattened as in requestWithAccessToken, but no signature or tokens are added
        // and no timeout is passed to the client.
        String url = FundApi.buildUrl(apiPath);

        Map<String, String> params = new HashMap<>();
        if (rawParams != null && !rawParams.isJsonNull()) {
            for (Map.Entry<String, JsonElement> entry : rawParams.entrySet()) {
                if (entry.getValue() != null && entry.getValue().isJsonPrimitive()) {
                    params.put(entry.getKey(), entry.getValue().getAsString());
                } else {
                    params.put(entry.getKey(), GsonHolder.GsonProvider.getGson().toJson(entry.getValue()));
                }
            }
        }

        final String preloadTag = "_h5";
        final String preloadKey = "snowballsecurities.com";
        params.put(preloadTag, H5Storage.getUpdateTime(preloadKey, "--"));
        Map<String, String> headers = FundApi.getHeaders();

        // The liveness check turns false once the activity is null or finishing. It is handed to
        // HostBoundListener along with the callbacks.
        HostBoundListener listener = new HostBoundListener(new Liveness() {
            @Override
            public boolean isAlive() {
                return activity != null && !activity.isFinishing();
            }
        }) {
            @Override
            public void onResponse(Object rawResponse) {
                handleResponse((JsonElement) rawResponse);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                String msg = exception.toString();
                // Unlike requestWithAccessToken, a timeout gets no special text here.
                if (exception instanceof SNBFNetworkException) {
                    msg = "网络出错，请检查后再试";
                }
                if (msg.contains("404 Not Found")) {
                    msg = "404";
                }
                jsBridgeHost.runScript(errorCallback, msg);
                jsBridgeHost.showToast(finishCallback);
            }

            public void handleResponse(JsonElement jsonObject) {
                if (jsonObject != null) {
                    jsBridgeHost.callJs(successCallback, jsonObject.toString());
                } else {
                    jsBridgeHost.loadUrl(successCallback);
                }
                jsBridgeHost.loadUrl(finishCallback);
            }
        };
        ApiManager.getHttpClient().request(url, method, params, headers, listener);
    }

    public static void batchRequest(Activity activity, final JsBridgeHost jsBridgeHost, List<String> urls,
                                    String successCallback, String finishCallback, String errorCallback) {
        // mergeApis sends all urls in one call. handleBatch reads the response as an object keyed
        // "1" to "n" in request order, each entry with a result field.
        TradeService.getInstance().mergeApis(urls, new ResponseListener() {
            @Override
            public void onResponse(Object rawResponse) {
                handleBatch((JsonObject) rawResponse);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                jsBridgeHost.runScript(errorCallback, exception.getMessage());
                jsBridgeHost.showToast(finishCallback);
            }

            public void handleBatch(JsonObject jsonObject) {
                JsonArray array = new JsonArray();
                // Results are collected by position, so array index i holds the result for
                // urls.get(i). A missing key throws inside the callback.
                for (int i = 0; i < urls.size(); i++) {
                    JsonObject json = jsonObject.get(String.valueOf(i + 1)).getAsJsonObject();
                    array.add(json.get("result"));
                }
                jsBridgeHost.callJs(successCallback, array.toString());
                jsBridgeHost.loadUrl(finishCallback);
            }
        });

    }

    private static BrokerAccountToken getBrokerToken(String aid) {
        return LoginHelper.getInstance().getBrokerToken(aid);
    }

    private static boolean hasNonNullField(JsonObject jsonObject, String key) {
        // True only when the key exists and holds a non-JsonNull value, so getStringOrEmpty
        // returns "" for both a missing aid and aid: null.
        return jsonObject.has(key) && jsonObject.get(key) != null && !jsonObject.get(key).isJsonNull();
    }

    private static String getStringOrEmpty(JsonObject jsonObject, String key) {
        return hasNonNullField(jsonObject, key) ? jsonObject.get(key).getAsString() : "";
    }
}
