/*
 * An SSL handshake failure, kept as an SNBFClientException subtype so it can be caught apart from
 * other errors.
 */
package com.sollenex.android.foundation.http;

public class SNBFSSLHandshakeException extends SNBFClientException {

    public SNBFSSLHandshakeException() {
    }

    public SNBFSSLHandshakeException(String message) {
        super(message);
    }

    public SNBFSSLHandshakeException(Throwable cause) {
        super(cause);
    }
}
