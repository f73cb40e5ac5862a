package com.sollenex.fund.commonlib.http;

import android.webkit.CookieManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import org.apache.http.HttpResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The fund module's request queue. Requests added are sent by Volley's own threads and delivered on
 * the main thread; {@link #execute} sends one on the calling thread, for the Rx calls of HttpClient.
 * Each request carries the cookies kept for its host: after a fund sign-in LoginManager has the fund
 * hosts keep the user's token (AppService.setCookies's {@code Authorization=OAuth2 <token>}).
 */
public class ApiRequestQueue {
    private final Network network;
    private final RequestQueue queue;

    public ApiRequestQueue() {
        network = new BasicNetwork(new CookieStack());
        queue = new RequestQueue(new NoCache(), network);
        queue.start();
    }

    public <T> Request<T> add(Request<T> request) {
        return queue.add(request);
    }

    /** Cancels every request still in the queue: their responses are not delivered. */
    public void cancelAll() {
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    public NetworkResponse execute(Request<?> request) throws VolleyError {
        return network.performRequest(request);
    }

    /** Adds the cookies kept for the request's host to those the request sets itself. */
    private static class CookieStack extends HurlStack {
        @Override
        public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
                throws IOException, AuthFailureError {
            String cookie = CookieManager.getInstance().getCookie(request.getUrl());
            if (cookie != null) {
                String own = request.getHeaders().get("Cookie");
                additionalHeaders = new HashMap<>(additionalHeaders);
                additionalHeaders.put("Cookie", own == null ? cookie : own + "; " + cookie);
            }
            return super.performRequest(request, additionalHeaders);
        }
    }
}
