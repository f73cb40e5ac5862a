package com.sollenex.fund.commonlib.http;

/**
 * Base of the APIs that build their own Volley requests and add them to the fund request queue.
 */
public class BaseApi {
    protected ApiRequestQueue queue;

    protected String buildUrl(String url) {
        return HttpClient.buildUrl(url);
    }
}
