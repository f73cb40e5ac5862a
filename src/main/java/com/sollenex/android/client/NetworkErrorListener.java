package com.sollenex.android.client;

import com.sollenex.android.foundation.http.SNBFClientException;

/**
 * Told by the request queue how each request ended, so the client can track whether the network
 * is reachable.
 */
public interface NetworkErrorListener {

    boolean isNetworkAvailable();

    void onRequestSuccess();

    /**
     * A request failed to reach the server (timeout, no connection, SSL failure).
     */
    void onRequestError(SNBFClientException exc);
}
