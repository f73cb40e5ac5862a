/*
 * Wraps an SNBFRequest so callers get a handle limited to completion and cancellation, forwarding
 * each call to that request.
 */
package com.sollenex.android.client;

import com.sollenex.android.foundation.http.HttpRequest;

public class RequestHandle<T> implements HttpRequest<T> {
    private SNBFRequest<T> delegate = null;

    /**
     * Package-private, so handles are created only by the client classes in this package.
     */
    RequestHandle(SNBFRequest<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean isDone() {
        return delegate.isDone();
    }

    @Override
    public void cancel() {
        delegate.cancel();
    }

    @Override
    public boolean isCanceled() {
        return delegate.isCanceled();
    }
}
