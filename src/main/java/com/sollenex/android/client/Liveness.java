package com.sollenex.android.client;

/**
 * Liveness is similar to an interface solely for callback purpose. Your class could implement it to indicate whether it's alive or not.
 * And you can create weak references, like {@link HostBoundListener}.
 */
public interface Liveness {
    /**
     * Callbacks bound to this object should check this before touching it.
     */
    boolean isAlive();
}
