/*
 * Puts two transport paths behind one callback type. Both first flatten the JsonObject parameters
 * into a string map with toParams, and both report every kind of failure as a bare onFailure()
 * with no code or message. request hands path and method to the fund user API unchanged, while
 * requestWithClient builds the full url, adds the login cookie header and picks POST or GET
 * itself. A null callback is allowed on either path and then receives nothing.
 */
package com.sollenex.android.stockmodule.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.android.volley.VolleyError;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.Liveness;
import com.sollenex.android.client.parser.ResponseParser;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.fund.commonlib.http.ApiCallback;
import com.sollenex.fund.commonlib.http.HttpClient;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The stock module's requests to the fund host. Paths are put after the fund API's base url.
 * request goes through the fund module's request queue; requestWithClient through the app's
 * HttpService with the fund headers, bound to its host.
 */
public class FundApi {

    /**
     * Callers learn only success with the parsed JSON or failure; error codes and messages are
     * dropped before reaching them.
     */
    public interface FundCallback {
        void onSuccess(JsonElement jsonElement);

        void onFailure();
    }

    public static String buildUrl(String path) {
        return HttpClient.buildUrl(path);
    }

    /**
     * The logged-in user's cookie, as the fund API's own requests send it.
     */
    public static Map<String, String> getHeaders() {
        // A new map on each call, filled at call time, so the cookie follows the current login
        // state.
        Map<String, String> headers = new HashMap<>();
        if (LoginManager.getInstance().isLoggedIn()) {
            // A user id of 123 gives the header value "u=123"; when logged out the map stays
            // empty.
            headers.put("Cookie", String.format("u=%s", LoginManager.getInstance().getUid()));
        }
        return headers;
    }

    /**
     * Primitives are sent as their string value, anything else as its JSON text.
     */
    private static Map<String, String> toParams(JsonObject paramsMap) {
        Map<String, String> params = new HashMap<>();
        // A null object or JSON null gives an empty map.
        if (paramsMap != null && !paramsMap.isJsonNull()) {
            for (Map.Entry<String, JsonElement> entry : paramsMap.entrySet()) {
                // For {"page": 1, "ids": [3, 4]} this yields page as "1" and ids as "[3,4]".
                if (entry.getValue() != null && entry.getValue().isJsonPrimitive()) {
                    params.put(entry.getKey(), entry.getValue().getAsString());
                } else {
                    params.put(entry.getKey(), GsonHolder.GsonProvider.getGson().toJson(entry.getValue()));
                }
            }
        }
        return params;
    }

    public static void request(String path, String method, JsonObject paramsMap, final FundCallback callback) {
        FundHttpManager.getInstance().getUserApi().requestWithMethod(path, method, toParams(paramsMap), new ApiCallback<JsonElement>() {
            @Override
            public void onSuccess(JsonElement result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // super runs ApiCallback's own error handling before the caller is told.
                super.onError(error);
                if (callback != null) {
                    callback.onFailure();
                }
            }

            // A server-reported failure and a transport error both end in the same onFailure().
            @Override
            public void onFailure(int errorCode, String message) {
                super.onFailure(errorCode, message);
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Any method other than "post" (case-insensitive) is sent as GET.
     */
    public static void requestWithClient(String path, String method, JsonObject paramsMap, final FundCallback callback, Liveness host) {
        String url = buildUrl(path);
        Map<String, String> params = toParams(paramsMap);
        Map<String, String> headers = getHeaders();
        HostBoundListener<JsonElement> listener = new HostBoundListener<JsonElement>(host) {
            @Override
            public void onResponse(JsonElement result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        };
        // "POST" or "Post" is sent as POST; null, "get" or "put" all go as GET.
        if ("post".equalsIgnoreCase(method)) {
            // The body is parsed to a JsonElement, which reaches onSuccess as is.
            FoundationConfig.getInstance().getHttpService().post(url, params, headers, listener, new ResponseParser<>(JsonElement.class));
        } else {
            FoundationConfig.getInstance().getHttpService().get(url, params, headers, listener, new ResponseParser<>(JsonElement.class));
        }
    }
}
