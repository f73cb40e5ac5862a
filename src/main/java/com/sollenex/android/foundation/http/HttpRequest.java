package com.sollenex.android.foundation.http;

/**
 * Handle of a queued request: its state, and cancellation.
 */
public interface HttpRequest<T> {

    boolean isDone();

    void cancel();

    boolean isCanceled();
}
