/*
 * Builds one HTTP request on Volley and maps every outcome onto the app's listener types. The
 * factories pick the method and put the parameters into the query (GET, DELETE), the form body
 * (POST, PUT) or a multipart body. They also wrap a host-bound listener so that it is skipped once
 * its host is gone. ExpandableAdapterBase then adds the default headers, the error interceptor and
 * the network listener before sending. On an answer, parseNetworkResponse runs the body through
 * errorListener and deliverResponse hands the result on. On a failure, deliverError converts it
 * with toClientException, lets the interceptor see API errors, reports reachability and passes a
 * ClientError to Volley's error listener.
 */
package com.sollenex.android.client;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.ErrorListener;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFNetworkException;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.foundation.http.SNBFSSLHandshakeException;
import com.sollenex.android.foundation.http.SNBFTimeoutException;
import com.sollenex.android.foundation.http.body.MultipartParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

/**
 * A request of the HTTP client. The body of the answer goes through the parser (errorListener) and
 * the result to the ResponseListener; every failure reaches the listener as an
 * SNBFClientException: SNBFApiError when the server answered with an error_code, SNBFTimeoutException,
 * SNBFSSLHandshakeException or SNBFNetworkException when it could not be reached.
 */
public class SNBFRequest<T> extends Request<T> {

    /**
     * Socket timeout of a request without a TimeoutPolicy.
     */
    static final int DEFAULT_TIMEOUT_MS = 15000;

    /**
     * Already wrapped by wrapListener in create; deliverResponse calls it directly.
     */
    ResponseListener<T> listener;
    /**
     * Parser of the answer body: parseNetworkResponse calls its parse on the body text, and when
     * it is null the body String itself is the result.
     */
    ErrorListener errorListener;
    /**
     * Host of the URL, or null when the URL cannot be parsed; the queue uses it to decide whether
     * the Cookie header is sent.
     */
    String host;

    /**
     * Held here so that setMethod can change the method after construction; getMethod reports this
     * value to Volley.
     */
    private int method;
    /**
     * The request's own headers plus the queue's defaults, which never overwrite an entry that is
     * already present.
     */
    private final Map<String, String> headers = new HashMap<>();
    /**
     * A copy with null values removed; for GET and DELETE it stays null because their parameters
     * are already in the URL.
     */
    private Map<String, String> params;
    private MultipartParams multipartParams;
    private SNBFRequestPolicy policy;
    private ErrorInterceptor interceptor;
    private NetworkErrorListener networkErrorListener;
    /**
     * Set on the delivery thread and read from other threads by isDone, hence volatile.
     */
    private volatile boolean done;

    protected SNBFRequest(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
        this.method = method;
        this.host = hostOf(url);
        // Caching starts off; parseNetworkResponse reads the cache headers only when shouldCache()
        // is true.
        setShouldCache(false);
        // One attempt with a 15 s timeout: with a retry count of 0, a timeout fails the request at
        // once.
        setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    // ---- factories ----

    public static <T> SNBFRequest<T> get(String url, Map<String, String> params, ResponseListener<T> listener, ErrorListener parser) {
        // The parameters become the query and the body stays empty.
        return create(Method.GET, appendQuery(url, params), null, listener, parser);
    }

    public static <T> SNBFRequest<T> post(String url, Map<String, String> params, ResponseListener<T> listener, ErrorListener parser) {
        return create(Method.POST, url, params, listener, parser);
    }

    public static <T> SNBFRequest<T> put(String url, Map<String, String> params, ResponseListener<T> listener, ErrorListener parser) {
        return create(Method.PUT, url, params, listener, parser);
    }

    /**
     * A DELETE carries no body, so its parameters go into the query.
     */
    public static <T> SNBFRequest<T> delete(String url, Map<String, String> params, ResponseListener<T> listener, ErrorListener parser) {
        return create(Method.DELETE, appendQuery(url, params), null, listener, parser);
    }

    public static <T> SNBFRequest<T> multipart(String url, MultipartParams body, ResponseListener<T> listener, ErrorListener parser) {
        // Built with no form params, so getBody and getBodyContentType take the multipart path.
        SNBFRequest<T> request = create(Method.POST, url, null, listener, parser);
        request.multipartParams = body;
        return request;
    }

    private static <T> SNBFRequest<T> create(int method, String url, Map<String, String> params,
                                              ResponseListener<T> listener, ErrorListener parser) {
        // Volley's error listener, reached through super.deliverError, gets the same host check
        // because toVolleyListener also wraps the listener.
        SNBFRequest<T> request = new SNBFRequest<>(method, url, toVolleyListener(listener));
        request.listener = wrapListener(listener);
        request.errorListener = parser;
        // The LinkedHashMap copy keeps the caller's order and lets the removal below change it
        // without touching the caller's map.
        request.params = params == null ? null : new LinkedHashMap<>(params);
        if (request.params != null) {
            // a null value is not sent, as appendQuery leaves it out of a query
            request.params.values().removeIf(value -> value == null);
        }
        return request;
    }

    // ---- url helpers ----

    /**
     * A fresh map holding the given parameters (none for null).
     */
    protected static Map<String, String> addCommonParams(Map<String, String> params) {
        return params == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(params);
    }

    protected static Map<String, String> addGetParams(Map<String, String> params) {
        return params;
    }

    /**
     * Fills "{name}" placeholders of the path from params; a filled parameter leaves the map.
     */
    protected static String buildUrl(String url, Map<String, String> params) {
        // Without a '{' in the URL there is nothing to fill, and params is left untouched.
        if (url == null || params == null || !url.contains("{")) {
            return url;
        }
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String placeholder = "{" + entry.getKey() + "}";
            if (url.contains(placeholder)) {
                // URLEncoder writes a space as '+', which stands for a space only in a query, so
                // path values use %20. Example: {name} with "a b" becomes a%20b.
                url = url.replace(placeholder, encode(entry.getValue()).replace("+", "%20"));
                // The filled entry leaves the map, so it is not sent again when the same map later
                // becomes the query or the body.
                it.remove();
            }
        }
        return url;
    }

    /**
     * "/a" with {x=1} gives "/a?x=1", "/a?y=2" gives "/a?y=2&x=1". Null values are left out.
     */
    protected static String appendQuery(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        // Example: for "/a?y=2" the first separator is '&'; after the first pair it is always '&'.
        char op = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            // Keys and values are both encoded, so an '&' or '=' inside a value cannot split a
            // pair.
            sb.append(op).append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            op = '&';
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this fallback to the raw text is not expected to run.
            return s;
        }
    }

    private static String hostOf(String url) {
        try {
            // A relative or malformed URL gives null, which isOwnHost treats as a foreign host
            // unless no hosts are configured.
            return new URL(url).getHost();
        } catch (Exception e) {
            return null;
        }
    }

    // ---- listeners ----

    /**
     * Hands Volley's failures to the listener as SNBFClientException.
     */
    protected static <T> Response.ErrorListener toVolleyListener(final ResponseListener<T> listener) {
        final ResponseListener<T> target = wrapListener(listener);
        return error -> {
            if (target != null) {
                target.onErrorResponse(toClientException(error));
            }
        };
    }

    /**
     * A listener bound to a host that is gone (HostBoundListener) is not called any more.
     */
    protected static <T> ResponseListener<T> wrapListener(final ResponseListener<T> listener) {
        // Any other listener, including null, is returned unchanged.
        if (listener == null || !(listener instanceof HostBoundListener)) {
            return listener;
        }
        final HostBoundListener<T> bound = (HostBoundListener<T>) listener;
        return new ResponseListener<T>() {
            @Override
            public void onResponse(T value) {
                // Liveness is checked at delivery rather than at creation, so a host that dies
                // while the request runs gets no callback.
                if (bound.isHostAlive()) {
                    bound.onResponse(value);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                if (bound.isHostAlive()) {
                    bound.onErrorResponse(error);
                }
            }
        };
    }

    /**
     * The exception a listener gets for a Volley failure.
     */
    static SNBFClientException toClientException(VolleyError error) {
        // A failure already converted by parseNetworkResponse or deliverError keeps its exception
        // unchanged.
        if (error instanceof ClientError) {
            return ((ClientError) error).exception;
        }
        if (error instanceof TimeoutError) {
            return new SNBFTimeoutException(error);
        }
        // Checked on the cause so that a handshake failure is reported as SSL rather than as a
        // general network error.
        if (error != null && error.getCause() instanceof SSLHandshakeException) {
            return new SNBFSSLHandshakeException(error.getCause());
        }
        // A server that answered is not a reachability failure: the body is tried as an API error
        // first, otherwise a 500 with an HTML body becomes "HTTP 500".
        NetworkResponse response = error == null ? null : error.networkResponse;
        if (response != null) {
            SNBFApiError apiError = parseApiError(response);
            if (apiError != null) {
                return apiError;
            }
            return new SNBFClientException("HTTP " + response.statusCode);
        }
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            return new SNBFNetworkException(error);
        }
        return new SNBFClientException(error);
    }

    /**
     * Reads {"error_code": .., "error_description": .., "data": ..} from an error answer; null when
     * the body is not such an object.
     */
    static SNBFApiError parseApiError(NetworkResponse response) {
        if (response.data == null || response.data.length == 0) {
            return null;
        }
        try {
            // Example: {"error_code":"1001","error_description":"x"} gives an error with code
            // 1001; a JSON array, or an object without error_code, gives null.
            JsonElement element = new JsonParser().parse(bodyOf(response));
            if (!element.isJsonObject()) {
                return null;
            }
            JsonObject obj = element.getAsJsonObject();
            JsonElement code = obj.get("error_code");
            if (code == null || code.isJsonNull()) {
                return null;
            }
            SNBFApiError apiError = new SNBFApiError();
            // getAsString accepts a number or a string, so 1001 and "1001" both give the code
            // "1001".
            apiError.setErrorCode(code.getAsString());
            JsonElement description = obj.get("error_description");
            if (description != null && !description.isJsonNull()) {
                apiError.setErrorDescription(description.getAsString());
            }
            JsonElement data = obj.get("data");
            if (data != null && !data.isJsonNull()) {
                // data is kept as its JSON text, whatever its type.
                apiError.setData(data.toString());
            }
            return apiError;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String bodyOf(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, and is UTF-8 when none is given.
            return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform's default charset.
            return new String(response.data);
        }
    }

    /**
     * Carries an SNBFClientException through Volley's error delivery.
     */
    static final class ClientError extends VolleyError {
        final SNBFClientException exception;

        ClientError(SNBFClientException exception) {
            super(exception);
            this.exception = exception;
        }
    }

    // ---- settings ----

    @Override
    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setPolicy(SNBFRequestPolicy policy) {
        this.policy = policy;
        if (policy != null) {
            policy.applyTo(this);
        }
    }

    public void addHeaders(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    /**
     * Sets a queue-wide header unless the request has its own value for it.
     */
    void addDefaultHeader(String key, String value) {
        // Example: a request that sets its own Cookie keeps it; only keys it lacks are filled from
        // the queue.
        if (!headers.containsKey(key)) {
            headers.put(key, value);
        }
    }

    void setErrorInterceptor(ErrorInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    void setNetworkErrorListener(NetworkErrorListener networkErrorListener) {
        this.networkErrorListener = networkErrorListener;
    }

    /**
     * Answered, failed or cancelled.
     */
    public boolean isDone() {
        // A cancelled request counts as done even though Volley delivers nothing for it.
        return done || isCanceled();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    public Priority getPriority() {
        // Without a policy, every request has NORMAL priority.
        return policy == null ? Priority.NORMAL : policy.toVolleyPriority();
    }

    @Override
    public String getBodyContentType() {
        if (multipartParams != null) {
            return multipartParams.getContentType();
        }
        return super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (multipartParams != null) {
            // A multipart request has no form params, so the encoded parts are the whole body.
            try {
                return multipartParams.toBytes();
            } catch (IOException e) {
                // getBody may throw only AuthFailureError, so a failure to build the parts is
                // rethrown as one and fails the request.
                throw new AuthFailureError("multipart body: " + e.getMessage());
            }
        }
        return super.getBody();
    }

    // ---- answer ----

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String body = bodyOf(response);
        try {
            // Without a parser, T must be String, because the body text is cast unchecked.
            T result = errorListener == null ? (T) body : (T) errorListener.parse(body);
            // Cache headers are parsed only when caching is on; a null cache entry tells Volley
            // not to store the answer.
            return Response.success(result, shouldCache() ? HttpHeaderParser.parseCacheHeaders(response) : null);
        } catch (SNBFClientException e) {
            // An SNBFClientException thrown by the parser reaches the listener unchanged, carried
            // inside a ClientError.
            return Response.error(new ClientError(e));
        } catch (RuntimeException e) {
            // Any other parser failure is wrapped, so it too reaches the listener as an
            // SNBFClientException instead of breaking delivery.
            return Response.error(new ClientError(new SNBFClientException("cannot parse response", e)));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        done = true;
        if (networkErrorListener != null) {
            // A success also tells the network listener that the server is reachable.
            networkErrorListener.onRequestSuccess();
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        done = true;
        SNBFClientException exception = toClientException(error);
        // The interceptor sees a matching API error first, and the listener still gets it
        // afterwards: interception does not stop delivery.
        if (exception instanceof SNBFApiError && interceptor != null
                && interceptor.shouldIntercept(((SNBFApiError) exception).getErrorCode())) {
            interceptor.onErrorIntercept((SNBFApiError) exception);
        }
        if (networkErrorListener != null) {
            // Only failures to reach the server count against the network; an API error or an HTTP
            // status is reported as success, because the server answered.
            if (exception instanceof SNBFTimeoutException || exception instanceof SNBFNetworkException
                    || exception instanceof SNBFSSLHandshakeException) {
                networkErrorListener.onRequestError(exception);
            } else {
                networkErrorListener.onRequestSuccess();
            }
        }
        // A ClientError passes through as it is; any other error is wrapped, so toVolleyListener
        // returns this same exception instead of converting it again.
        super.deliverError(error instanceof ClientError ? error : new ClientError(exception));
    }
}
