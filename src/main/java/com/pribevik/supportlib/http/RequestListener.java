package com.pribevik.supportlib.http;

/**
 * Listener of a request that NetworkBase prepares and dispatches: gets every response as it
 * came, on the main thread, before the callback.
 */
public interface RequestListener {

    /**
     * code is the HTTP status, or -1 when no response came (response is then the error).
     */
    void onResponse(int code, String response);
}
