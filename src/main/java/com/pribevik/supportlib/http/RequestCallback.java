package com.pribevik.supportlib.http;

/**
 * Receives the result of a request sent through NetworkBase, on the main thread.
 */
public interface RequestCallback {

    /**
     * The body of a response with a 2xx status.
     */
    void onSuccess(String response);

    /**
     * code is the HTTP status of the response, or -1 when none came; message is its body, or
     * the error.
     */
    void onFailure(int code, String message);
}
