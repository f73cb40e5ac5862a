/*
 * A timeout, kept as an SNBFClientException subtype so callers can handle it apart from other
 * failures.
 */
package com.sollenex.android.foundation.http;

public class SNBFTimeoutException extends SNBFClientException {

    public SNBFTimeoutException() {
    }

    public SNBFTimeoutException(String message) {
        super(message);
    }

    public SNBFTimeoutException(Throwable cause) {
        super(cause);
    }
}
