package com.sollenex.android.foundation.http;

/**
 * A ResponseListener with no host. Its users name the outcomes onResponse/onSuccess and
 * onErrorResponse/onFailure/onError; each name leads to the next, so the one a subclass overrides
 * is called.
 */
public abstract class HttpCallback<T> implements ResponseListener<T> {

    @Override
    public void onResponse(T value) {
        onSuccess(value);
    }

    public void onSuccess(T value) {
    }

    @Override
    public void onErrorResponse(SNBFClientException error) {
        onFailure(error);
    }

    public void onFailure(SNBFClientException error) {
        onError(error);
    }

    public void onError(SNBFClientException error) {
    }
}
