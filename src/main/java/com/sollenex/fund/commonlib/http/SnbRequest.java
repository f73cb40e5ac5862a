/*
 * Builds a Volley request for the fund API that is added to the queue and answered through an
 * ApiCallback. Volley calls parseNetworkResponse on its own thread, which screens the body for an
 * error reply and runs the parser. A success reaches deliverResponse and onSuccess; a failure
 * reaches the callback's errorListener wrapped in a VolleyError.
 */
package com.sollenex.fund.commonlib.http;

import com.sollenex.fund.djbasiclib.net.parser.Parser;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.apache.http.message.BasicNameValuePair;

import java.util.HashMap;
import java.util.Map;

/**
 * A Volley request of the fund API: its parameters are sent as a form (in the query for GET), the
 * reply is read by the parser and handed to the callback; an error reply goes to the callback's
 * error listener as a {@link RspError}.
 */
public class SnbRequest<T> extends Request<T> {
    private final ApiCallback<T> callback;
    private final Parser<T> parser;
    private final Map<String, String> params;

    public SnbRequest(int method, String url, BasicNameValuePair[] params, ApiCallback<T> callback, Parser<T> parser) {
        this(method, url, toMap(params), callback, parser);
    }

    public SnbRequest(int method, String url, Map<String, String> params, ApiCallback<T> callback, Parser<T> parser) {
        // For GET the parameters go into the url; getParams still returns them for methods whose
        // body Volley builds from it.
        super(method, method == Method.GET ? withQuery(url, params) : url, callback.errorListener);
        this.callback = callback;
        this.parser = parser;
        this.params = params;
    }

    /**
     * Null pairs and null values are dropped; when names repeat, the last value wins.
     */
    private static Map<String, String> toMap(BasicNameValuePair[] pairs) {
        Map<String, String> map = new HashMap<>();
        if (pairs != null) {
            for (BasicNameValuePair pair : pairs) {
                if (pair != null && pair.getValue() != null) {
                    map.put(pair.getName(), pair.getValue());
                }
            }
        }
        return map;
    }

    private static String withQuery(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        BasicNameValuePair[] pairs = new BasicNameValuePair[params.size()];
        int i = 0;
        // Query order follows HashMap iteration and is not fixed.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            pairs[i++] = new BasicNameValuePair(entry.getKey(), entry.getValue());
        }
        return url + (url.contains("?") ? "&" : "?") + HttpClient.encode(pairs);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String body = ResponseBodyParser.getBodyString(response);
            RspError rspError = ResponseBodyParser.findError(body);
            if (rspError != null) {
                // The RspError is wrapped as the cause because ApiCallback.errorListener finds it
                // through getCause.
                return Response.error(new VolleyError(rspError));
            }
            // No cache entry is given, so the reply is not stored.
            return Response.success(parser.parse(body), null);
        } catch (Throwable e) {
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Runs on the thread where Volley delivers responses, the main thread per ApiRequestQueue.
        callback.onSuccess(response);
    }
}
