/*
 * Builds, on first use, a trust manager that holds the platform's default trusted certificates and
 * a TLS socket factory that uses it, then caches both in static fields for the rest of the
 * process. Both getters lock on the class, so concurrent first callers build each object once.
 * getSocketFactory asks getTrustManager for its trust manager, so callers may call either first.
 */
package com.sollenex.android.client;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS setup of the HTTP client: the platform's trusted certificates.
 */
final class SslProvider {

    private static X509TrustManager trustManager;
    private static SSLSocketFactory socketFactory;

    private SslProvider() {
    }

    static synchronized X509TrustManager getTrustManager(Context context) throws GeneralSecurityException {
        if (trustManager == null) {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store makes the factory load the system's default trusted certificates.
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            // The field stays null when no X509 manager is found, so a later call tries again.
            if (trustManager == null) {
                throw new GeneralSecurityException("no X509TrustManager");
            }
        }
        return trustManager;
    }

    static synchronized SSLSocketFactory getSocketFactory(Context context) throws GeneralSecurityException {
        if (socketFactory == null) {
            SSLContext ssl = SSLContext.getInstance("TLS");
            // The null key managers and random source take the provider's defaults.
            ssl.init(null, new TrustManager[]{getTrustManager(context)}, null);
            socketFactory = ssl.getSocketFactory();
        }
        return socketFactory;
    }
}
