package com.sollenex.android.foundation.http;

import com.android.volley.Request;

/**
 * Lets the response be kept in, and served from, the disk cache.
 */
public class CachePolicy implements SNBFRequestPolicy.Filter {

    @Override
    public void apply(Request<?> request) {
        request.setShouldCache(true);
    }
}
