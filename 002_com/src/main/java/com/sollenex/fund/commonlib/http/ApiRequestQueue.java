package com.sollenex.fund.commonlib.http;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * The fund module's request queue. Requests added are sent by Volley's own threads and delivered on
 * the main thread; {@link #execute} sends one on the calling thread, for the Rx calls of HttpClient.
 */
public class ApiRequestQueue {
    private final Network network;
    private final RequestQueue queue;

    public ApiRequestQueue() {
        network = new BasicNetwork(new HurlStack());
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
}
