/*
 * Builds Volley requests whose body, when present, is a Gson-serialized JSON object sent as UTF-8
 * under a JSON content type. The static create factory is the entry point: it assembles URL
 * parameters, picks a constructor by HTTP method, then wires the listeners and turns off caching
 * before handing the request back. getBodyContentType and getBody are the Volley hooks that later
 * read the stored body string.
 */
package com.sollenex.android.client;

import com.android.volley.AuthFailureError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.log.Logger;
import com.sollenex.android.foundation.http.ErrorListener;
import com.sollenex.android.foundation.http.ResponseListener;

import java.util.HashMap;
import java.util.Map;

public class JsonRequest<T> extends SNBFRequest<T> {
    /**
     * Resolves to "application/json; charset=utf-8" and is sent for every request of this type,
     * including GETs that have no body.
     */
    private static final String CONTENT_TYPE = String.format("application/json; charset=%s", "utf-8");

    /**
     * Serialized JSON text, or null when no payload was given; getBody turns it into bytes.
     */
    private String requestBody;

    protected JsonRequest(int method, String url, com.android.volley.Response.ErrorListener listener) {
        super(method, url, listener);
    }

    protected JsonRequest(int method, String url, JsonObject body, com.android.volley.Response.ErrorListener listener) {
        super(method, url, listener);
        this.requestBody = body == null ? null : new Gson().toJson(body);
    }

    /**
     * Method 0 is Volley's GET: the parameters go into the query string and the payload is
     * ignored. Any other method keeps the parameters on the URL built by buildUrl and sends the
     * payload as the body.
     */
    public static <T> SNBFRequest<T> create(int method, String url, JsonObject payload, ResponseListener<T> listener, ErrorListener error) {
        //1. 构造url参数
        Map<String, String> params = addCommonParams(new HashMap<String, String>());
        if (method == 0) {
            params = addGetParams(params);
        }
        url = buildUrl(url, params);

        //2. 创建请求
        SNBFRequest<T> request = null;
        if (method == 0) {
            url = appendQuery(url, params);
            request = new JsonRequest<T>(method, url, toVolleyListener(listener));
        } else {
            request = new JsonRequest<T>(method, url, payload, toVolleyListener(listener));
        }
        // The constructor only receives the listener adapted to Volley's error-listener type, so
        // the wrapped response listener and the caller's error listener are set on the fields
        // here.
        request.listener = wrapListener(listener);
        request.errorListener = error;
        // Responses are never written to Volley's disk cache, so each call goes to the network.
        request.setShouldCache(false);
        request.setMethod(method);
        // The resolved IP is looked up from AppConfig for the request's host only for this log
        // line; it does not affect routing.
        if (Logger.enabled) {
            LogManager.instance.debug(request.getUrl() + "---> ip:" + AppConfig.getInstance().getIp(request.host));
        }

        return request;
    }

    @Override
    public String getBodyContentType() {
        return CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Returns null when there is no payload, which makes Volley send no body; an encoding
        // failure also yields null rather than an exception.
        byte[] body = null;
        try {
            body = requestBody == null ? null : requestBody.getBytes("utf-8");
        } catch (Exception e) {
            return null;
        }
        return body;
    }
}
