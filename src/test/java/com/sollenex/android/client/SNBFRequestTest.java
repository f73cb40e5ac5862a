/*
 * Drives SNBFRequest without a network. NetworkResponse values are fed to parseNetworkResponse, or
 * errors to deliverError, and a recording listener shows what arrives. It checks answer parsing
 * through a ResponseParser, how Volley errors map to SNBFClientException types, the error
 * interceptor, the network-state listener, listeners bound to a host, and how GET, DELETE and POST
 * place their parameters.
 */
package com.sollenex.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.sollenex.android.client.parser.ResponseParser;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFNetworkException;
import com.sollenex.android.foundation.http.SNBFSSLHandshakeException;
import com.sollenex.android.foundation.http.SNBFTimeoutException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

/**
 * A request of the HTTP client: the answer goes through its parser to the listener, and every
 * failure reaches the listener as the matching SNBFClientException.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SNBFRequestTest {

    /**
     * Keeps every value and every error in arrival order, so tests can check both lists.
     */
    static class Recorder<T> implements ResponseListener<T> {
        final List<T> values = new ArrayList<>();
        final List<SNBFClientException> errors = new ArrayList<>();

        @Override
        public void onResponse(T value) {
            values.add(value);
        }

        @Override
        public void onErrorResponse(SNBFClientException error) {
            errors.add(error);
        }
    }

    /**
     * Builds a JSON answer with a UTF-8 charset header and the not-modified flag off.
     */
    private static NetworkResponse response(int status, String body) {
        return new NetworkResponse(status, body.getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("Content-Type", "application/json; charset=utf-8"), false);
    }

    /**
     * Sends the parse result to the matching delivery, deliverResponse on success and deliverError
     * otherwise, the way a queue would after parsing.
     */
    @SuppressWarnings("unchecked")
    private static <T> void deliver(SNBFRequest<T> request, Response<T> response) {
        if (response.isSuccess()) {
            request.deliverResponse(response.result);
        } else {
            request.deliverError(response.error);
        }
    }

    @Test
    public void answerIsParsedAndHandedToListener() {
        Recorder<JsonObject> listener = new Recorder<>();
        // The parser with the "data" key hands the listener only that member, so "other" is
        // dropped.
        SNBFRequest<JsonObject> request = SNBFRequest.get("https://api.company.example/v1/a.json", null,
                listener, new ResponseParser<JsonObject>("data", JsonObject.class));

        deliver(request, request.parseNetworkResponse(response(200, "{\"data\":{\"x\":1},\"other\":2}")));

        assertEquals(1, listener.values.size());
        assertEquals(1, listener.values.get(0).get("x").getAsInt());
        assertTrue(listener.errors.isEmpty());
        // Delivering a response marks the request done.
        assertTrue(request.isDone());
    }

    @Test
    public void parserErrorReachesListener() {
        Recorder<JsonObject> listener = new Recorder<>();
        SNBFRequest<JsonObject> request = SNBFRequest.post("https://api.company.example/a", null, listener,
                body -> {
                    SNBFApiError e = new SNBFApiError("60001", "bad");
                    throw e;
                });

        deliver(request, request.parseNetworkResponse(response(200, "{}")));

        assertTrue(listener.values.isEmpty());
        assertEquals("60001", ((SNBFApiError) listener.errors.get(0)).getErrorCode());
    }

    @Test
    public void unparsableAnswerIsAClientError() {
        Recorder<JsonObject> listener = new Recorder<>();
        // Without a key the whole body is parsed. "not json" fails, and the listener gets a plain
        // SNBFClientException of exactly that class, not a subtype.
        SNBFRequest<JsonObject> request = SNBFRequest.get("https://api.company.example/a", null, listener,
                new ResponseParser<JsonObject>(JsonObject.class));

        deliver(request, request.parseNetworkResponse(response(200, "not json")));

        assertEquals(SNBFClientException.class, listener.errors.get(0).getClass());
    }

    @Test
    public void failuresMapToTheirExceptions() {
        assertTrue(SNBFRequest.toClientException(new TimeoutError()) instanceof SNBFTimeoutException);
        // A connection failure caused by an SSL handshake error gets its own type. Without that
        // cause it is a network error.
        assertTrue(SNBFRequest.toClientException(new NoConnectionError(new SSLHandshakeException("x")))
                instanceof SNBFSSLHandshakeException);
        assertTrue(SNBFRequest.toClientException(new NoConnectionError()) instanceof SNBFNetworkException);

        // A JSON error body becomes an SNBFApiError with its code, its description as the message,
        // and "data" kept as raw JSON text.
        SNBFClientException api = SNBFRequest.toClientException(new ServerError(response(400,
                "{\"error_code\":\"400016\",\"error_description\":\"expired\",\"data\":{\"k\":1}}")));
        assertTrue(api instanceof SNBFApiError);
        assertEquals("400016", ((SNBFApiError) api).getErrorCode());
        assertEquals("expired", api.getMessage());
        assertEquals("{\"k\":1}", ((SNBFApiError) api).getData());

        // A body that is not JSON yields a plain client error named after the status, "HTTP 502".
        SNBFClientException plain = SNBFRequest.toClientException(new ServerError(response(502, "<html>")));
        assertFalse(plain instanceof SNBFApiError);
        assertEquals("HTTP 502", plain.getMessage());
    }

    @Test
    public void interceptorSeesOnlyTheCodesItAsksFor() {
        final List<String> intercepted = new ArrayList<>();
        ErrorInterceptor interceptor = new ErrorInterceptor() {
            @Override
            public boolean shouldIntercept(String errorCode) {
                return "400012".equals(errorCode);
            }

            @Override
            public void onErrorIntercept(SNBFApiError apiError) {
                intercepted.add(apiError.getErrorCode());
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onGc() {
            }
        };
        Recorder<String> listener = new Recorder<>();
        // Two errors are delivered to the same listener. Only "400012" is asked for, so the
        // interceptor sees one code while the listener still gets both errors.
        for (String code : new String[]{"400012", "500"}) {
            SNBFRequest<String> request = SNBFRequest.get("https://api.company.example/a", null, listener, null);
            request.setErrorInterceptor(interceptor);
            request.deliverError(new ServerError(response(400, "{\"error_code\":\"" + code + "\"}")));
        }
        assertEquals(Collections.singletonList("400012"), intercepted);
        assertEquals(2, listener.errors.size());
    }

    @Test
    public void networkStateFollowsFailuresThatDidNotReachTheServer() {
        // counts[0] counts successes and counts[1] counts errors reported to the network-state
        // listener.
        final int[] counts = new int[2];
        NetworkErrorListener state = new NetworkErrorListener() {
            @Override
            public boolean isNetworkAvailable() {
                return true;
            }

            @Override
            public void onRequestSuccess() {
                counts[0]++;
            }

            @Override
            public void onRequestError(SNBFClientException exc) {
                counts[1]++;
            }
        };
        SNBFRequest<String> timeout = SNBFRequest.get("https://a.example/x", null, new Recorder<String>(), null);
        timeout.setNetworkErrorListener(state);
        timeout.deliverError(new TimeoutError());
        SNBFRequest<String> api = SNBFRequest.get("https://a.example/x", null, new Recorder<String>(), null);
        api.setNetworkErrorListener(state);
        // A timeout never reached the server and counts as an error. A server error still reached
        // the server and counts as a success, giving one of each.
        api.deliverError(new ServerError(response(400, "{\"error_code\":\"1\"}")));

        assertEquals(1, counts[0]);
        assertEquals(1, counts[1]);
    }

    @Test
    public void listenerOfAGoneHostIsNotCalled() {
        final boolean[] alive = {true};
        final List<String> got = new ArrayList<>();
        // The listener is bound to a host whose liveness is read from alive[0] at delivery time.
        HostBoundListener<String> bound = new HostBoundListener<String>(() -> alive[0]) {
            @Override
            public void onResponse(String value) {
                got.add(value);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                got.add("error");
            }
        };
        SNBFRequest<String> request = SNBFRequest.get("https://a.example/x", null, bound, null);
        // The host goes away before delivery, so neither the late value nor the error may reach
        // the listener.
        alive[0] = false;
        request.deliverResponse("late");
        request.deliverError(new TimeoutError());
        assertTrue(got.isEmpty());
    }

    @Test
    public void getAndDeleteCarryTheirParametersInTheQuery() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("id", "1");
        params.put("q", "a b");
        // GET adds its parameters after an existing query with "&". The space in "a b" is encoded
        // as "+".
        SNBFRequest<String> get = SNBFRequest.get("https://a.example/x?t=0", params, null, null);
        SNBFRequest<String> delete = SNBFRequest.delete("https://a.example/x", params, null, null);
        SNBFRequest<String> post = SNBFRequest.post("https://a.example/x", params, null, null);

        assertEquals("https://a.example/x?t=0&id=1&q=a+b", get.getUrl());
        assertEquals("https://a.example/x?id=1&q=a+b", delete.getUrl());
        assertEquals(Request.Method.DELETE, delete.getMethod());
        assertEquals("https://a.example/x", post.getUrl());
        // POST leaves the URL as it is and sends the parameters as a form body, each pair followed
        // by "&", including the last one.
        assertEquals("id=1&q=a+b&", new String(post.getBody(), StandardCharsets.UTF_8));
        // GET requests are not cached.
        assertFalse(get.shouldCache());
    }

    @Test
    public void pathPlaceholdersAreFilledFromTheParameters() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("uid", "42");
        params.put("page", "2");
        // "{uid}" is filled from the parameters and that entry is removed, so only "page" remains
        // for the query or body.
        assertEquals("/user/42/show", SNBFRequest.buildUrl("/user/{uid}/show", params));
        assertEquals(Collections.singletonMap("page", "2"), params);
    }

    @Test
    public void errorWithoutResponseIsNotAnApiError() {
        // An empty error body gives no API error.
        assertNull(SNBFRequest.parseApiError(new NetworkResponse(400, new byte[0], Collections.<String, String>emptyMap(), false)));
        VolleyError unknown = new VolleyError("boom");
        // A VolleyError of no known kind maps to the base client exception class exactly.
        assertEquals(SNBFClientException.class, SNBFRequest.toClientException(unknown).getClass());
    }
}
