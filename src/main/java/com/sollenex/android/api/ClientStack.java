package com.sollenex.android.api;

import java.io.IOException;

/**
 * Runs one request in the calling thread and returns the response body, for the blocking calls of
 * SnowBallClient.
 */
public interface ClientStack {
    String execute(String method, String url, String body) throws IOException;
}
