package com.sollenex.android.client;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sollenex.android.api.ResponseListener;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;

/**
 * A request of the app's API whose answer (JSON text) is turned into T by a parser. Form
 * parameters go in the body of a POST. It is done once its answer or its error was delivered.
 */
public class DataRequest<T> extends Request<T> {

    /**
     * Turns the text of an answer into the request's result.
     */
    public interface ResponseParser<T> {
        T parse(String text) throws JSONException;
    }

    private final ResponseParser<T> parser;
    private final ResponseListener<T> listener;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    private volatile boolean done;

    public DataRequest(int method, String url, Map<String, String> params, Map<String, String> headers,
                       ResponseParser<T> parser, ResponseListener<T> listener) {
        super(method, url, listener);
        this.parser = parser;
        this.listener = listener;
        this.params = params;
        this.headers = headers;
    }

    /**
     * True once the answer or the error has been handed to the listener.
     */
    public boolean isDone() {
        return done;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(parser.parse(text), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException | RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        done = true;
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        done = true;
        super.deliverError(error);
    }
}
