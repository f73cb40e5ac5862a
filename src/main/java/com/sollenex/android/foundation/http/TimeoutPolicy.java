package com.sollenex.android.foundation.http;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

/**
 * Gives one request its own socket timeout, in milliseconds, in place of the client default.
 */
public class TimeoutPolicy implements SNBFRequestPolicy.Filter {

    private final int timeoutMs;

    public TimeoutPolicy(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    @Override
    public void apply(Request<?> request) {
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
}
