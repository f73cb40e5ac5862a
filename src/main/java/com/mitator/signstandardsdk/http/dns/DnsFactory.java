package com.mitator.signstandardsdk.http.dns;

import com.mitator.signstandardsdk.Base;

/**
 * Gives the signing server's addresses for the environment TtdSignEngine was set to. The SDK's
 * hosts are not in the tree: every environment uses the server that setServerUrl names (a server
 * on this machine), by default the placeholder host below.
 */
public class DnsFactory {
    private static final DnsFactory INSTANCE = new DnsFactory();
    private static final String DEFAULT_SERVER = "https://ttd-sign.example/";

    private String serverUrl = DEFAULT_SERVER;

    public static DnsFactory getInstance() {
        return INSTANCE;
    }

    /** Points the requests and the signature board at this server (e.g. "http://127.0.0.1:8080/"); null restores the default. */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl == null ? DEFAULT_SERVER : (serverUrl.endsWith("/") ? serverUrl : serverUrl + "/");
    }

    public Dns getDns() {
        return new Dns(serverUrl, Base.environment);
    }

    /** The addresses of one environment. */
    public static class Dns {
        private final String baseUrl;
        private final int environment;

        Dns(String baseUrl, int environment) {
            this.baseUrl = baseUrl;
            this.environment = environment;
        }

        public int getEnvironment() {
            return environment;
        }

        /** The base of the request paths ("ttd-api-service/..."). */
        public String getBaseUrl() {
            return baseUrl;
        }

        /** The signature board page (a path of our own). */
        public String getWebPanelUrl() {
            return baseUrl + "ttd-h5/sign-panel.html";
        }
    }
}
