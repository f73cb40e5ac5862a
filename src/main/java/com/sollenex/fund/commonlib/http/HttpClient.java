/*
 * Turns fund API calls into cold RxJava Observables that send a blocking Volley request on the
 * subscribing thread. Every public method ends in the factory-based call. A RequestFactory builds
 * a FormRequest or BodyRequest at subscribe time, and call sets its retry policy. send then runs
 * it through ApiRequestQueue.execute and screens the body for an error reply, and the Parser turns
 * the body into the value. The base url is static and shared by all callers, and buildUrl reads it
 * as each request is made.
 */
package com.sollenex.fund.commonlib.http;

import com.sollenex.fund.djbasiclib.net.parser.Parser;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sollenex.android.foundation.http.body.MultipartParams;

import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import rx.Observable;
import rx.Subscriber;

/**
 * Sends the fund API calls. Each call returns a cold Observable: the request is sent on the thread
 * that subscribes, and the parsed reply (or the failure) goes to the subscriber. An error reply of
 * the server becomes a {@link RspError}, a failed request a {@link VolleyError}.
 */
public class HttpClient {
    /**
     * Single shared client: the queue passed to the first getInstance call is the one kept, and
     * queues passed later are ignored.
     */
    private static HttpClient instance;
    /** Scheme and host that relative paths are sent to. */
    private static String baseUrl = "https://fundapp.example";

    private final ApiRequestQueue queue;

    public static synchronized HttpClient getInstance(ApiRequestQueue queue) {
        if (instance == null) {
            instance = new HttpClient(queue);
        }
        return instance;
    }

    private HttpClient(ApiRequestQueue queue) {
        this.queue = queue;
    }

    /**
     * Takes effect for requests made after the call. Urls are built inside the factory at
     * subscribe time, so an Observable created earlier but subscribed later also goes to the new
     * base.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /** An absolute url is kept; a path is put after the base url. */
    public static String buildUrl(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return baseUrl + (path.startsWith("/") ? path : "/" + path);
    }

    public <T> Observable<T> get(String path, BasicNameValuePair[] params, Parser<T> parser) {
        return call(Request.Method.GET, path, params, parser, 0);
    }

    public <T> Observable<T> getWithRetry(String path, BasicNameValuePair[] params, Parser<T> parser, int retries) {
        return call(Request.Method.GET, path, params, parser, retries);
    }

    public <T> Observable<T> post(String path, BasicNameValuePair[] params, Parser<T> parser) {
        return call(Request.Method.POST, path, params, parser, 0);
    }

    public <T> Observable<T> post(String path, BasicNameValuePair[] params, Parser<T> parser, int retries) {
        return call(Request.Method.POST, path, params, parser, retries);
    }

    /** Posts a multipart/form-data body. */
    public <T> Observable<T> post(String path, final MultipartParams params, Parser<T> parser) {
        return call(new RequestFactory() {
            @Override
            public Request<?> create() throws IOException {
                // The multipart bytes are produced at subscribe time; an IOException from toBytes
                // is caught in call and reaches the subscriber as onError.
                return new BodyRequest(Request.Method.POST, buildUrl(path), params.getContentType(), params.toBytes());
            }
        }, parser, 0);
    }

    public <T> Observable<T> put(String path, BasicNameValuePair[] params, Parser<T> parser) {
        return call(Request.Method.PUT, path, params, parser, 0);
    }

    /** A POST of a form. */
    public <T> Observable<T> request(String path, BasicNameValuePair[] params, Parser<T> parser) {
        return call(Request.Method.POST, path, params, parser, 0);
    }

    /** A POST of a form that is sent again, up to retries times, when it times out. */
    public <T> Observable<T> requestWithRetry(String path, BasicNameValuePair[] params, Parser<T> parser, int retries) {
        return call(Request.Method.POST, path, params, parser, retries);
    }

    private <T> Observable<T> call(final int method, final String path, final BasicNameValuePair[] params,
                                   final Parser<T> parser, final int retries) {
        // The FormRequest is built anew on each subscription, so subscribing again sends a fresh
        // request against the current base url.
        return call(new RequestFactory() {
            @Override
            public Request<?> create() {
                return new FormRequest(method, path, params);
            }
        }, parser, retries);
    }

    /** Makes the request when the Observable is subscribed to. */
    interface RequestFactory {
        Request<?> create() throws IOException;
    }

    private <T> Observable<T> call(final RequestFactory factory, final Parser<T> parser, final int retries) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                T value;
                try {
                    Request<?> request = factory.create();
                    // retries is Volley's max retry count, so 2 allows up to three attempts;
                    // BasicNetwork retries timeouts under this policy.
                    request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, retries,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // Blocks the subscribing thread for the whole exchange and parse; RspError,
                    // VolleyError and parser failures thrown here all go to the catch.
                    value = parser.parse(send(request));
                } catch (Throwable e) {
                    // Errors and values are dropped once the subscriber has unsubscribed, so a
                    // subscriber that has left gets no callback.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(e);
                    }
                    return;
                }
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(value);
                    subscriber.onCompleted();
                }
            }
        });
    }

    /** Sends the request and returns the body of a good reply; throws the error of a bad one. */
    private String send(Request<?> request) throws VolleyError, UnsupportedEncodingException {
        NetworkResponse response;
        try {
            // execute runs the network stack directly, so Volley's parseNetworkResponse and
            // deliverResponse of these requests are not used on this path.
            response = queue.execute(request);
        } catch (VolleyError error) {
            // An HTTP error status that carried a body is checked for the server's error JSON
            // first, so the subscriber sees an RspError with the server's code and text rather
            // than the bare VolleyError.
            if (error.networkResponse != null) {
                RspError rspError = ResponseBodyParser.findError(ResponseBodyParser.getBodyString(error.networkResponse));
                if (rspError != null) {
                    throw rspError;
                }
            }
            throw error;
        }
        String body = ResponseBodyParser.getBodyString(response);
        // A successful status can still carry a non-zero error_code, so the body is screened
        // before the parser sees it.
        RspError rspError = ResponseBodyParser.findError(body);
        if (rspError != null) {
            throw rspError;
        }
        return body;
    }

    /**
     * Example: [("a","1 2"), null, ("b",null), ("c","x&y")] gives "a=1+2&c=x%26y"; a null array,
     * or one whose pairs are all skipped, gives an empty string.
     */
    static String encode(BasicNameValuePair[] params) {
        StringBuilder builder = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (BasicNameValuePair pair : params) {
                if (pair == null || pair.getValue() == null) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    /** A request with a body of its own content type. */
    static class BodyRequest extends Request<String> {
        private final String contentType;
        private final byte[] body;

        BodyRequest(int method, String url, String contentType, byte[] body) {
            // No error listener is given: failures reach the subscriber through the exception
            // thrown by execute.
            super(method, url, null);
            this.contentType = contentType;
            this.body = body;
        }

        @Override
        public String getBodyContentType() {
            return contentType;
        }

        @Override
        public byte[] getBody() {
            return body;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            return null;
        }

        @Override
        protected void deliverResponse(String response) {
        }
    }

    /** A request whose parameters go in the query (GET, DELETE) or as a form body (POST, PUT). */
    static class FormRequest extends Request<String> {
        private final String form;

        FormRequest(int method, String path, BasicNameValuePair[] params) {
            // The url has to be passed to super, so urlOf is static and runs before the fields
            // exist.
            super(method, urlOf(method, path, params), null);
            // The form is encoded for every method; Volley's HurlStack writes getBody only for
            // methods that carry a body, such as POST and PUT.
            this.form = encode(params);
        }

        private static String urlOf(int method, String path, BasicNameValuePair[] params) {
            String url = buildUrl(path);
            if (method == Method.GET || method == Method.DELETE) {
                String query = encode(params);
                if (!query.isEmpty()) {
                    // Example: path "/x?y=1" with a=1 becomes base + "/x?y=1&a=1", while "/x"
                    // becomes base + "/x?a=1".
                    url += (url.contains("?") ? "&" : "?") + query;
                }
            }
            return url;
        }

        @Override
        public String getBodyContentType() {
            return "application/x-www-form-urlencoded; charset=UTF-8";
        }

        @Override
        public byte[] getBody() {
            try {
                return form.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            return null;
        }

        @Override
        protected void deliverResponse(String response) {
        }
    }
}
