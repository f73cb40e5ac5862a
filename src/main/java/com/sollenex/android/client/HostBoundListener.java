/*
 * Base response listener that holds its host only through a weak reference, so a pending request
 * does not keep the host reachable. isHostAlive reports true only while the host object still
 * exists and its own isAlive check passes.
 */
package com.sollenex.android.client;

import androidx.annotation.NonNull;

import com.sollenex.android.foundation.log.Logger;
import com.sollenex.android.foundation.http.ResponseListener;

import java.lang.ref.WeakReference;

public abstract class HostBoundListener<T> implements ResponseListener<T> {
    private WeakReference<Liveness> hostRef;

    public HostBoundListener(@NonNull Liveness host) {
        // The null check runs only when Logger.enabled is set; otherwise a null host is stored as
        // an empty reference and isHostAlive then always returns false.
        if (Logger.enabled && host == null) {
            throw new RuntimeException("host must not be null");
        }
        this.hostRef = new WeakReference<>(host);
    }

    public boolean isHostAlive() {
        Liveness host = hostRef.get();
        return host != null && host.isAlive();
    }

}
