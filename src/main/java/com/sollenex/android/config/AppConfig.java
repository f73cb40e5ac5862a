package com.sollenex.android.config;

import android.content.Context;
import android.text.TextUtils;

import com.sollenex.android.client.network.HostCache;
import com.sollenex.android.foundation.http.HttpService;

/**
 * Where the HTTP client sends requests: the API domain of a relative path, the host suffix of the
 * chosen environment, cached host IPs, and the headers the client mirrors here (cookie, user agent)
 * for code that builds requests of its own.
 */
public class AppConfig {

    public static final String PRODUCTION = "production";
    static final String API_DOMAIN = "api.company.example";
    static final String STOCK_DOMAIN = "stock.company.example";

    private static String qmasHost;
    private static String umasHost;
    private static String qmasFallbackHost;
    private static String umasFallbackHost;
    private static AppConfig instance;

    private Context context;
    private String environment = PRODUCTION;
    private String appName;
    private String cookie;
    private String userAgent;
    private HttpService.Traceable traceIdProvider;
    private final HostCache hostCache = new HostCache();
    private String serverUrl;

    private AppConfig() {
    }

    public static synchronized void init(Context context) {
        getInstance().context = context.getApplicationContext();
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public static void setQmasHost(String host) {
        qmasHost = host;
    }

    public static void setUmasHost(String host) {
        umasHost = host;
    }

    public static void setQmasFallbackHost(String host) {
        qmasFallbackHost = host;
    }

    public static void setUmasFallbackHost(String host) {
        umasFallbackHost = host;
    }

    public static String getQmasHost() {
        return qmasHost;
    }

    public static String getUmasHost() {
        return umasHost;
    }

    public static String getQmasFallbackHost() {
        return qmasFallbackHost;
    }

    public static String getUmasFallbackHost() {
        return umasFallbackHost;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = TextUtils.isEmpty(environment) ? PRODUCTION : environment;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public HttpService.Traceable getTraceIdProvider() {
        return traceIdProvider;
    }

    public void setTraceIdProvider(HttpService.Traceable traceIdProvider) {
        this.traceIdProvider = traceIdProvider;
    }

    /**
     * A server (e.g. "http://127.0.0.1:8080" on this machine) that takes the requests of relative
     * paths in place of the app's domains; null, the default, keeps the domains.
     */
    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getScheme() {
        return "https";
    }

    /**
     * Stock data paths ("/v5/stock/..." and the like) go to the stock domain, the rest to the API
     * domain.
     */
    public String getDomain(String path) {
        if (path != null && path.matches("^/v\\d+/stock/.*")) {
            return STOCK_DOMAIN;
        }
        return API_DOMAIN;
    }

    /**
     * What goes after the host name of the app's own domains outside production, e.g. ".staging"
     * for environment "staging"; null in production and for other hosts.
     */
    public String getHostSuffix(String host) {
        if (PRODUCTION.equals(environment) || host == null) {
            return null;
        }
        if (host.endsWith(API_DOMAIN) || host.endsWith(STOCK_DOMAIN)) {
            return "." + environment;
        }
        return null;
    }

    public HostCache getHostCache() {
        return hostCache;
    }

    /**
     * The cached IP of a host, or the host name itself when none is cached.
     */
    public String getIp(String host) {
        String ip = hostCache.get(host);
        return ip != null ? ip : String.valueOf(host);
    }
}
