/*
 * Makes Volley's HurlStack open its connections through an OkHttp client, so requests pick up that
 * client's proxy, DNS override, TLS setup and interceptors. The constructor builds the client once
 * from the host list and settings, and createConnection then opens each URL through the
 * OkUrlFactory wrapped around it. DNS lookups first consult AppConfig for a cached IP per
 * hostname; when a connection targets a bare IP, hostname checking instead matches the certificate
 * against the configured host list.
 */
package com.sollenex.android.client;

import com.android.volley.toolbox.HurlStack;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.util.IpUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

/**
 * An HttpStack that performs request over an {@link OkUrlFactory}.
 */
public class OkHttpStack extends HurlStack {
    /**
     * The list is captured by the verifier built in createClient, so later changes to the same
     * list object affect which certificates are accepted for IP connections.
     */
    private List<String> hosts = null;
    private final OkUrlFactory okUrlFactory;

    public OkHttpStack(List<String> hosts, Proxy proxy, SSLSocketFactory sslSocketFactory, X509TrustManager trustManager, List<Interceptor> interceptors) {
        this.hosts = hosts;
        okUrlFactory = new OkUrlFactory(createClient(this.hosts, proxy, sslSocketFactory, trustManager, interceptors));
    }

    private static OkHttpClient createClient(final List<String> hosts, Proxy proxy, SSLSocketFactory sslSocketFactory, X509TrustManager trustManager, List<Interceptor> interceptors) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        HostnameVerifier ssl = HttpsURLConnection.getDefaultHostnameVerifier();
                        boolean verified;
                        // A hostname that matches IpUtils.IP_PATTERN, such as a dotted address,
                        // cannot be checked against the certificate by name.
                        Matcher m = IpUtils.IP_PATTERN.matcher(hostname.trim());
                        if (m.find()) {
                            // connecting by IP: the certificate must match one of the known hosts
                            verified = verifyHosts(hosts, ssl, session);
                        } else {
                            // Named hosts get the platform default verifier unchanged.
                            verified = ssl.verify(hostname, session);
                        }
                        return verified;
                    }
                });

        if (proxy != null) {
            builder.proxy(proxy);
        }

        builder.dns(new Dns() {
            @Override
            public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                String cached = AppConfig.getInstance().getIp(hostname);
                if (!cached.matches("\\b(?:\\d{1,3}\\.){3}\\d{1,3}\\b")) {
                    return Dns.SYSTEM.lookup(hostname);
                }
                List<InetAddress> result = Arrays.asList(InetAddress.getAllByName(cached));
                return result;
            }
        });

        // When no factory is given, OkHttp keeps its platform TLS defaults and the trust manager
        // argument is not used.
        if (sslSocketFactory != null) {
            builder.sslSocketFactory(sslSocketFactory, trustManager);
        }

        // Interceptors are added in list order, which is the order OkHttp runs them in.
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }

        return builder.build();
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        return okUrlFactory.open(url);
    }

    /**
     * Accepts the session as soon as the default verifier accepts it for any one configured host;
     * a null or empty list rejects every IP connection.
     */
    private static boolean verifyHosts(List<String> hosts, HostnameVerifier verifier, SSLSession session) {
        if (hosts == null || hosts.size() == 0) {
            return false;
        }
        for (String host : hosts) {
            if (verifier.verify(host, session)) {
                return true;
            }
        }

        return false;
    }
}
