package com.sollenex.android.foundation.http;

/**
 * Base of every failure a request reports: network, SSL handshake and timeout failures and API
 * errors (SNBFApiError) all extend it. Unchecked, so parsers can throw it from parse().
 */
public class SNBFClientException extends RuntimeException {

    public SNBFClientException() {
    }

    public SNBFClientException(String message) {
        super(message);
    }

    public SNBFClientException(Throwable cause) {
        super(cause);
    }

    public SNBFClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
