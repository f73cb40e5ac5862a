/*
 * Declares the HTTP client contract handed to FoundationConfig.init: GET, POST, PUT, DELETE, JSON
 * POST and multipart upload calls. Each call takes a ResponseListener typed by the response value
 * T, plus an error listener, and returns an HttpRequest of the same T. Overloads add optional
 * per-call headers and an SNBFRequestPolicy. The three default methods only forward to get or
 * postJson, so an implementation has to write just the abstract methods.
 */
package com.sollenex.android.foundation.http;

import com.google.gson.JsonObject;
import com.sollenex.android.foundation.http.body.MultipartParams;

import java.util.Map;

public interface HttpService {

    /**
     * Sets one header by key and value, apart from the per-call headers maps that the overloads
     * take.
     */
    void setHeader(String key, String value);

    <T> HttpRequest<T> get(String url, Map<String, String> params, ResponseListener<T> listener, ErrorListener errorListener);

    <T> HttpRequest<T> get(String url, Map<String, String> params, Map<String, String> headers, ResponseListener<T> listener, ErrorListener errorListener);

    <T> HttpRequest<T> postJson(String url, JsonObject body, Map<String, String> headers, SNBFRequestPolicy snbfRequestPolicy, ResponseListener<T> listener, ErrorListener errorListener);

    <T> HttpRequest<T> get(String url, Map<String, String> paramMap, SNBFRequestPolicy snbfRequestPolicy, ResponseListener<T> listener, ErrorListener errorListener);

    <T> HttpRequest<T> get(String url, Map<String, String> paramMap, Map<String, String> headers, SNBFRequestPolicy snbfRequestPolicy, ResponseListener<T> listener, ErrorListener errorListener);

    <T> HttpRequest<T> upload(String url, MultipartParams paramMap, Map<String, String> headers, ResponseListener<T> listener, ErrorListener<T> errorListener);

    <T> HttpRequest<T> upload(String url, MultipartParams params, ResponseListener<T> listener, ErrorListener<T> errorListener);

    /**
     * Same as get(url, params, listener, parser).
     */
    default <T> HttpRequest<T> request(String url, Map<String, String> params, ResponseListener<T> listener, ErrorListener errorListener) {
        // Calls the get overload that has no headers and no policy, so overriding that overload
        // changes this method too.
        return get(url, params, listener, errorListener);
    }

    /**
     * Sends body as JSON, as postJson does.
     */
    default <T> HttpRequest<T> request(String url, JsonObject body, Map<String, String> headers, SNBFRequestPolicy policy, ResponseListener<T> listener, ErrorListener errorListener) {
        // Every argument goes to postJson in the same order, and null headers or a null policy are
        // passed on as they are.
        return postJson(url, body, headers, policy, listener, errorListener);
    }

    /**
     * Same as get(url, params, policy, listener, parser).
     */
    default <T> HttpRequest<T> getWithPolicy(String url, Map<String, String> params, SNBFRequestPolicy policy, ResponseListener<T> listener, ErrorListener errorListener) {
        // Chooses the get overload without headers; to send headers together with a policy, call
        // the six-argument get directly.
        return get(url, params, policy, listener, errorListener);
    }

    <T> HttpRequest<T> post(String url, Map<String, String> paramMap, ResponseListener<T> listener, ErrorListener errorListener);

    <T> HttpRequest<T> post(String url, Map<String, String> paramMap, Map<String, String> headers, ResponseListener<T> listener, ErrorListener errorListener);

    <T> HttpRequest<T> post(String url, Map<String, String> paramMap, SNBFRequestPolicy snbfRequestPolicy, ResponseListener<T> listener, ErrorListener errorListener);

    <T> HttpRequest<T> post(String url, Map<String, String> paramMap, Map<String, String> headers, SNBFRequestPolicy snbfRequestPolicy, ResponseListener<T> listener, ErrorListener errorListener);

    <T> HttpRequest<T> put(String url, Map<String, String> paramMap, ResponseListener<T> listener, ErrorListener errorListener);

    <T> HttpRequest<T> put(String url, Map<String, String> paramMap, Map<String, String> headers, ResponseListener<T> listener, ErrorListener errorListener);

    <T> HttpRequest<T> put(String url, Map<String, String> paramMap, Map<String, String> headers, SNBFRequestPolicy snbfRequestPolicy, ResponseListener<T> listener, ErrorListener errorListener);

    <T> HttpRequest<T> delete(String url, Map<String, String> paramMap, ResponseListener<T> listener, ErrorListener errorListener);

    <T> HttpRequest<T> delete(String url, Map<String, String> paramMap, Map<String, String> headers, ResponseListener<T> listener, ErrorListener errorListener);

    <T> HttpRequest<T> delete(String url, Map<String, String> paramMap, Map<String, String> headers, SNBFRequestPolicy snbfRequestPolicy, ResponseListener<T> listener, ErrorListener errorListener);

    /**
     * Implemented by objects that can report a trace identifier as a string.
     */
    interface Traceable {
        String traceId();
    }

    /**
     * A two-part callback: onError receives the failure as an SNBFClientException, and onComplete
     * signals the end.
     */
    interface Callback {
        void onError(SNBFClientException error);

        void onComplete();
    }

}
