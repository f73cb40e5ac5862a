package com.sollenex.android.client;

import com.sollenex.android.foundation.error.SNBFApiError;

/**
 * The app's hooks into the HTTP client: API errors whose code it asks for are handed to it before
 * the request's listener sees them, and failures of the client itself are reported to it.
 */
public interface ErrorInterceptor {

    boolean shouldIntercept(String errorCode);

    void onErrorIntercept(SNBFApiError apiError);

    /**
     * The client could not be set up.
     */
    void onError(Throwable e);

    /**
     * The client ran out of memory while being set up.
     */
    void onGc();
}
