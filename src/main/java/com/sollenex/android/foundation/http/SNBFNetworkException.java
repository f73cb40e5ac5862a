/*
 * A network failure, kept as its own SNBFClientException subtype so callers can catch it
 * separately.
 */
package com.sollenex.android.foundation.http;

public class SNBFNetworkException extends SNBFClientException {

    public SNBFNetworkException() {
    }

    public SNBFNetworkException(String message) {
        super(message);
    }

    public SNBFNetworkException(Throwable cause) {
        super(cause);
    }
}
