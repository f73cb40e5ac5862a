/*
 * Performs one blocking HTTP call per execute(): it opens the url, sets the method and headers,
 * and writes an optional UTF-8 JSON body. It then returns the answer text or throws for status 400
 * and above. read() drains and closes whichever stream the status selects, and the connection is
 * disconnected on every exit.
 */
package com.sollenex.android.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * ClientStack over HttpURLConnection: every request carries the user agent and the app version.
 */
public class UserAgentStack implements ClientStack {
    private final String userAgent;
    private final String versionName;
    private final SSLSocketFactory sslFactory;

    public UserAgentStack(String userAgent, String versionName, SSLSocketFactory sslFactory) {
        this.userAgent = userAgent;
        this.versionName = versionName;
        this.sslFactory = sslFactory;
    }

    @Override
    public String execute(String method, String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The factory is applied only to HTTPS connections and only when one was given; otherwise
        // the platform default stays.
        if (connection instanceof HttpsURLConnection && sslFactory != null) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslFactory);
        }
        try {
            connection.setRequestMethod(method);
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setRequestProperty("X-Client-Version", versionName);
            // Without a body, no output is enabled and no Content-Type is sent.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The stream is closed before getResponseCode, so the body is fully sent first.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            int code = connection.getResponseCode();
            // Error statuses use the error stream, which may be null; read() then gives "".
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = read(in);
            if (code >= 400) {
                // The server's text goes into the message; for example, status 404 with body "x"
                // throws "HTTP 404: x".
                throw new IOException("HTTP " + code + ": " + text);
            }
            return text;
        } finally {
            // Runs on success and on any exception, releasing the connection.
            connection.disconnect();
        }
    }

    /**
     * A null stream gives "". The bytes are decoded as UTF-8 whatever charset the server declared,
     * and the stream is closed.
     */
    static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
