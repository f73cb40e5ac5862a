/*
 * Binder that carries one object, set at construction and returned by getPayload.
 */
package com.sollenex.gear.common;

import android.os.Binder;

public class PayloadBinder<S> extends Binder {
    private S payload;

    public PayloadBinder(S payload) {
        this.payload = payload;
    }

    public S getPayload() {
        return payload;
    }
}
