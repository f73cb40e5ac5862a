package com.sollenex.android.client;

/**
 * Liveness under the name the callbacks' hosts implement: a host that tells whether it is still
 * alive, so an answer that comes late does not touch it.
 */
public interface AliveCheckable extends Liveness {
}
