/*
 * Adds the given user agent to each connection opened by Volley's HurlStack, which uses the
 * supplied socket factory.
 */
package com.sollenex.android.api;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLSocketFactory;

/**
 * Volley's HurlStack with the app's socket factory; every connection carries the user agent.
 */
public class SslHurlStack extends HurlStack {
    private final String userAgent;

    public SslHurlStack(String userAgent, SSLSocketFactory sslSocketFactory) {
        // A null UrlRewriter means urls are used exactly as given.
        super(null, sslSocketFactory);
        this.userAgent = userAgent;
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = super.createConnection(url);
        // Set after the superclass builds the connection, so it replaces any default User-Agent.
        connection.setRequestProperty("User-Agent", userAgent);
        return connection;
    }
}
