package com.pribevik.supportlib.http;

/**
 * Listener of a request that NetworkBase prepares and dispatches.
 */
public interface RequestListener {
}
