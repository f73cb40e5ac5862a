package com.sollenex.android.client;

/**
 * ClientCallback under the name the API's callers use: bound to a host that tells whether it is
 * alive.
 */
public abstract class ApiCallback<T> extends ClientCallback<T> {

    public ApiCallback(Liveness host) {
        super(host);
    }
}
