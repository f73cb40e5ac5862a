package com.sollenex.android.client;

import com.android.volley.Request;

/**
 * How a request is sent: whether its answer may come from the cache, and its priority in the
 * queue.
 */
public class RequestPolicy {
    public boolean shouldCache;
    public Request.Priority priority = Request.Priority.NORMAL;
}
