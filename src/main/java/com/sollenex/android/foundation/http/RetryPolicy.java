/*
 * Swaps in a Volley DefaultRetryPolicy with the given retry count and the default backoff
 * multiplier.
 */
package com.sollenex.android.foundation.http;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

/**
 * Retries a failed request up to maxRetryCount times, keeping the request's timeout.
 */
public class RetryPolicy implements SNBFRequestPolicy.Filter {

    private final int maxRetryCount;

    public RetryPolicy(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    @Override
    public void apply(Request<?> request) {
        // The current timeout is carried over so that an earlier timeout setting survives; with no
        // policy, Volley's default timeout is used.
        int timeout = request.getRetryPolicy() == null
                ? DefaultRetryPolicy.DEFAULT_TIMEOUT_MS : request.getRetryPolicy().getCurrentTimeout();
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, maxRetryCount, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
}
