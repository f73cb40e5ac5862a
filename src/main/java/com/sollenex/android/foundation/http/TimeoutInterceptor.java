package com.sollenex.android.foundation.http;

/**
 * Timeout set through SNBFRequestPolicy.addInterceptor: same effect as a TimeoutPolicy.
 */
public class TimeoutInterceptor extends TimeoutPolicy {

    public TimeoutInterceptor(long timeoutMs) {
        super((int) timeoutMs);
    }
}
