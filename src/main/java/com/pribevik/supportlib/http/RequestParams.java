package com.pribevik.supportlib.http;

import android.net.Uri;

/**
 * The parameters of one request, built by NetworkBase and its senders.
 */
public class RequestParams {

    private final StringBuilder form = new StringBuilder();

    /**
     * Adds key=value, both URL-encoded; a null value is sent empty.
     */
    public RequestParams put(String key, String value) {
        if (form.length() > 0) {
            form.append('&');
        }
        form.append(Uri.encode(key)).append('=').append(value == null ? "" : Uri.encode(value));
        return this;
    }

    /**
     * The parameters as a form: key=value pairs joined by '&'.
     */
    @Override
    public String toString() {
        return form.toString();
    }
}
