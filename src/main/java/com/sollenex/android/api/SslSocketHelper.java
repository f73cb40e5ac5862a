package com.sollenex.android.api;

import android.content.Context;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * The socket factory of the HTTPS connections: the platform's TLS with its own trust store.
 */
public final class SslSocketHelper {
    private SslSocketHelper() {
    }

    public static SSLSocketFactory getSocketFactory(Context context) throws GeneralSecurityException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, null, null);
        return sslContext.getSocketFactory();
    }
}
