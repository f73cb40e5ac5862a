package com.sollenex.android.client;

import com.sollenex.android.foundation.http.SNBFClientException;

/**
 * A listener bound to its host (see HostBoundListener): the answer reaches it only while the host
 * is alive. Its users name the outcomes onResponse/onSuccess and onErrorResponse/onFailure/onError;
 * each name leads to the next, so the one a subclass overrides is called.
 */
public abstract class ClientCallback<T> extends HostBoundListener<T> {

    public ClientCallback(Liveness host) {
        super(host);
    }

    @Override
    public void onResponse(T value) {
        if (isHostAlive()) {
            onSuccess(value);
        }
    }

    public void onSuccess(T value) {
    }

    @Override
    public void onErrorResponse(SNBFClientException error) {
        if (isHostAlive()) {
            onFailure(error);
        }
    }

    public void onFailure(SNBFClientException error) {
        onError(error);
    }

    public void onError(SNBFClientException error) {
    }
}
