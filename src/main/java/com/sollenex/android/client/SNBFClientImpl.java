/*
 * HTTP client that turns relative paths into full URLs, rewrites hosts, tags each URL with a trace
 * id and queues a Volley request, returning a handle for cancellation. The Builder collects
 * settings; the constructor pushes them into the AppConfig singleton, builds the request queue
 * over an OkHttp-backed stack, then sets default headers. Every get, post, put, delete, postJson
 * and upload call runs the same pipeline: resolve, host-suffix rewrite, trace id, policy and
 * headers, enqueue. A shared failure counter in errorListener flips networkAvailable and notifies
 * the Callback after repeated request errors.
 */
package com.sollenex.android.client;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.client.network.HostCache;
import com.sollenex.android.client.network.ProxyHelper;
import com.sollenex.android.config.AppConfig;
import com.sollenex.android.foundation.http.ErrorListener;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.HttpService;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.foundation.http.body.MultipartParams;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;

public class SNBFClientImpl implements HttpService {
    /**
     * Defaults the Builder starts from when setAppName or setEnvironment is never called.
     */
    private final static String DEFAULT_APP_NAME = "xueqiu";
    private final static String DEFAULT_ENVIRONMENT = "production";

    /**
     * Stays null if initRequestQueue fails on the first build; setHeader then skips it.
     */
    private ExpandableAdapterBase requestQueue = null;
    /**
     * Only decides which ExpandableAdapterBase constructor initRequestQueue uses.
     */
    private HostCache hostCache = null;
    /**
     * When null, appendTraceId leaves URLs untouched.
     */
    private Traceable traceIdProvider = null;
    /**
     * Notified by errorListener on success and on error once the failure threshold is reached.
     */
    private Callback listener = null;
    private Context context = null;
    private String appName = null;
    private String environment = null;
    private List<String> hosts = null;
    private ErrorInterceptor config = null;
    private List<Interceptor> interceptors = new ArrayList<>();
    private String userAgent = null;
    /**
     * Written only by errorListener and read back through its isNetworkAvailable.
     */
    private boolean networkAvailable = true;

    private SNBFClientImpl() {
        super();
    }

    /**
     * Collects settings with defaults; the host list starts empty rather than null.
     */
    public static final class Builder {
        private Context context = null;
        private String appName = null;
        private String environment = null;
        private List<String> hosts = null;
        private ErrorInterceptor config = null;
        private String userAgent = null;
        private List<Interceptor> interceptors = new ArrayList<>();

        /**
         * The Builder has no setters for these four fields, so each client pushes these same
         * values into AppConfig.
         */
        private String qmasHost = "qmas.sollenex.com";
        private String umasHost = "umas.sollenex.com";
        private String qmasFallbackHost = "qmas.sollenex.com";
        private String umasFallbackHost = "umas.sollenex.com";

        public Builder(Context context) {
            this.context = context;
            //Default values
            this.appName = DEFAULT_APP_NAME;
            this.environment = DEFAULT_ENVIRONMENT;
            this.hosts = new ArrayList<>();
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setEnvironment(String environment) {
            this.environment = environment;
            return this;
        }

        /**
         * The list is stored as given, not copied; null is passed on to OkHttpStack and the queue.
         */
        public Builder setHosts(List<String> hosts) {
            this.hosts = hosts;
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder setConfig(ErrorInterceptor config) {
            this.config = config;
            return this;
        }

        public SNBFClientImpl build() {
            return new SNBFClientImpl(this);
        }
    }

    /**
     * Order matters: the static AppConfig hosts are set before AppConfig.init, environment and app
     * name are set on the instance after it exists, and the queue is built before setHeader so the
     * default headers reach it.
     */
    public SNBFClientImpl(Builder builder) {
        this.context = builder.context;
        this.appName = builder.appName;
        this.environment = builder.environment;
        this.hosts = builder.hosts;
        this.config = builder.config;
        this.userAgent = builder.userAgent;
        this.interceptors = builder.interceptors;
        AppConfig.setQmasHost(builder.qmasHost);
        AppConfig.setUmasHost(builder.umasHost);
        AppConfig.setQmasFallbackHost(builder.qmasFallbackHost);
        AppConfig.setUmasFallbackHost(builder.umasFallbackHost);
        AppConfig.init(context);

        AppConfig.getInstance().setEnvironment(environment);
        AppConfig.getInstance().setAppName(appName);

        initRequestQueue();
        // A null userAgent is passed through to both the queue and AppConfig.
        setHeader("User-Agent", userAgent);
        setHeader("Accept-Encoding", "gzip");
        setHeader("Accept-Language", "en-US,en;q=0.8,zh-CN;q=0.6,zh;q=0.4");
    }

    /**
     * Counts consecutive failures. With threshold 2: the first error makes failures 1 and nothing
     * happens; the second makes it 2, so networkAvailable becomes false and listener.onError
     * fires. Each later error increments to 3, is clamped back to 2 and fires onError again. Any
     * success resets the count to 0 and marks the network available.
     */
    private NetworkErrorListener errorListener = new NetworkErrorListener() {
        private int threshold = 2;
        private int failures = 0;

        @Override
        public boolean isNetworkAvailable() {
            return networkAvailable;
        }

        @Override
        public void onRequestSuccess() {
            failures = 0;
            networkAvailable = true;
            if (listener != null) {
                listener.onComplete();
            }
        }

        @Override
        public void onRequestError(SNBFClientException exc) {
            // Clamping keeps the counter from growing without bound across a long run of errors.
            if (++failures >= threshold) {
                failures = threshold;
                networkAvailable = false;
                if (listener != null) {
                    listener.onError(exc);
                }
            }

        }
    };

    /**
     * Each shorter overload fills the missing headers or policy with null and delegates to the
     * full variant.
     */
    @Override
    public <T> HttpRequest<T> get(String url, Map<String, String> params, ResponseListener<T> listener, ErrorListener error) {
        return get(url, params, null, null, listener, error);
    }

    @Override
    public <T> HttpRequest<T> get(String url, Map<String, String> params, Map<String, String> headers, ResponseListener<T> listener, ErrorListener error) {
        return get(url, params, headers, null, listener, error);
    }

    @Override
    public <T> HttpRequest<T> get(String url, Map<String, String> params, SNBFRequestPolicy policy, ResponseListener<T> listener, ErrorListener error) {
        return get(url, params, null, policy, listener, error);
    }

    /**
     * Relative paths are resolved first, so the host rewrite and trace id always operate on an
     * absolute URL.
     */
    @Override
    public <T> HttpRequest<T> get(String url, Map<String, String> params, Map<String, String> headers, SNBFRequestPolicy policy, ResponseListener<T> listener, ErrorListener error) {
        if (isRelativeUrl(url)) {
            url = resolveUrl(url);
        }

        try {
            URL host = new URL(url);
            String serverIp = host.getHost();
            String defaultHost = AppConfig.getInstance().getHostSuffix(serverIp);
            if (defaultHost != null && !defaultHost.isEmpty()) {
                url = url.replaceFirst(serverIp, serverIp + defaultHost);
            }
        } catch (Throwable t) {
            LogManager.instance.error(t);
        }

        // The trace id is appended after the rewrite, so it ends up as the last query parameter.
        SNBFRequest<T> request = SNBFRequest.get(appendTraceId(url), params, listener, error);
        if (policy != null) {
            request.setPolicy(policy);
        }
        if (headers != null && headers.size() > 0) {
            request.addHeaders(headers);
        }
        // Enqueuing hands the request to the Volley workers; the returned handle is the only way
        // for callers to cancel it.
        requestQueue.add(request);
        return new RequestHandle<>(request);
    }

    @Override
    public <T> HttpRequest<T> post(String url, Map<String, String> params, ResponseListener<T> listener, ErrorListener error) {
        return post(url, params, null, null, listener, error);
    }

    @Override
    public <T> HttpRequest<T> post(String url, Map<String, String> params, Map<String, String> headers, ResponseListener<T> listener, ErrorListener error) {
        return post(url, params, headers, null, listener, error);
    }

    @Override
    public <T> HttpRequest<T> post(String url, Map<String, String> params, SNBFRequestPolicy policy, ResponseListener<T> listener, ErrorListener error) {
        return post(url, params, null, policy, listener, error);
    }

    /**
     * Same pipeline as the full get overload, building the request with SNBFRequest.post.
     */
    @Override
    public <T> HttpRequest<T> post(String url, Map<String, String> params, Map<String, String> headers, SNBFRequestPolicy policy, ResponseListener<T> listener, ErrorListener error) {
        if (isRelativeUrl(url)) {
            url = resolveUrl(url);
        }

        try {
            URL host = new URL(url);
            String serverIp = host.getHost();
            String defaultHost = AppConfig.getInstance().getHostSuffix(serverIp);
            if (defaultHost != null && !defaultHost.isEmpty()) {
                url = url.replaceFirst(serverIp, serverIp + defaultHost);
            }
        } catch (Throwable t) {
            LogManager.instance.error(t);
        }

        SNBFRequest<T> request = SNBFRequest.post(appendTraceId(url), params, listener, error);
        if (policy != null) {
            request.setPolicy(policy);
        }
        if (headers != null && headers.size() > 0) {
            request.addHeaders(headers);
        }
        requestQueue.add(request);
        return new RequestHandle<>(request);
    }

    /**
     * Unlike the other methods, the params map here is attached as request headers, and the body
     * is the JSON object.
     */
    @Override
    public <T> HttpRequest<T> postJson(String url, JsonObject body, Map<String, String> params, SNBFRequestPolicy policy, ResponseListener<T> listener, ErrorListener error) {
        if (isRelativeUrl(url)) {
            url = resolveUrl(url);
        }
        try {
            URL host = new URL(url);
            String serverIp = host.getHost();
            String defaultHost = AppConfig.getInstance().getHostSuffix(serverIp);
            if (!TextUtils.isEmpty(defaultHost)) {
                url = url.replaceFirst(serverIp, serverIp + defaultHost);
            }
        } catch (Throwable t) {
            LogManager.instance.error(t);
        }

        // Method 1 is Volley's POST, so JsonRequest.create serializes the body instead of moving
        // parameters into the query string.
        SNBFRequest<T> request = JsonRequest.create(1, appendTraceId(url), body, listener, error);
        if (policy != null) {
            request.setPolicy(policy);
        }
        if (params != null && params.size() > 0) {
            request.addHeaders(params);
        }
        requestQueue.add(request);
        return new RequestHandle<>(request);
    }

    @Override
    public <T> HttpRequest<T> put(String url, Map<String, String> params, ResponseListener<T> listener, ErrorListener error) {
        return put(url, params, null, null, listener, error);
    }

    @Override
    public <T> HttpRequest<T> put(String url, Map<String, String> params, Map<String, String> headers, ResponseListener<T> listener, ErrorListener error) {
        return put(url, params, headers, null, listener, error);
    }

    /**
     * Same pipeline as get, building the request with SNBFRequest.put.
     */
    @Override
    public <T> HttpRequest<T> put(String url, Map<String, String> params, Map<String, String> headers, SNBFRequestPolicy policy, ResponseListener<T> listener, ErrorListener error) {
        if (isRelativeUrl(url)) {
            url = resolveUrl(url);
        }

        try {
            URL host = new URL(url);
            String serverIp = host.getHost();
            String defaultHost = AppConfig.getInstance().getHostSuffix(serverIp);
            if (defaultHost != null && !defaultHost.isEmpty()) {
                url = url.replaceFirst(serverIp, serverIp + defaultHost);
            }
        } catch (Throwable t) {
            LogManager.instance.error(t);
        }

        SNBFRequest<T> request = SNBFRequest.put(appendTraceId(url), params, listener, error);
        if (policy != null) {
            request.setPolicy(policy);
        }
        if (headers != null && headers.size() > 0) {
            request.addHeaders(headers);
        }
        requestQueue.add(request);
        return new RequestHandle<>(request);
    }

    @Override
    public <T> HttpRequest<T> delete(String url, Map<String, String> params, ResponseListener<T> listener, ErrorListener error) {
        return delete(url, params, null, null, listener, error);
    }

    @Override
    public <T> HttpRequest<T> delete(String url, Map<String, String> params, Map<String, String> headers, ResponseListener<T> listener, ErrorListener error) {
        return delete(url, params, headers, null, listener, error);
    }

    /**
     * Same pipeline as get, building the request with SNBFRequest.delete.
     */
    @Override
    public <T> HttpRequest<T> delete(String url, Map<String, String> params, Map<String, String> headers, SNBFRequestPolicy policy, ResponseListener<T> listener, ErrorListener error) {
        if (isRelativeUrl(url)) {
            url = resolveUrl(url);
        }

        try {
            URL host = new URL(url);
            String serverIp = host.getHost();
            String defaultHost = AppConfig.getInstance().getHostSuffix(serverIp);
            if (defaultHost != null && !defaultHost.isEmpty()) {
                url = url.replaceFirst(serverIp, serverIp + defaultHost);
            }
        } catch (Throwable t) {
            LogManager.instance.error(t);
        }

        SNBFRequest<T> request = SNBFRequest.delete(appendTraceId(url), params, listener, error);
        if (policy != null) {
            request.setPolicy(policy);
        }
        if (headers != null && headers.size() > 0) {
            request.addHeaders(headers);
        }
        requestQueue.add(request);
        return new RequestHandle<>(request);
    }

    /**
     * No policy parameter exists here, so uploads always keep the request's default retry policy;
     * params are sent as headers.
     */
    @Override
    public <T> HttpRequest<T> upload(String url, MultipartParams multiPartParams, Map<String, String> params, ResponseListener<T> listener, ErrorListener<T> error) {
        if (isRelativeUrl(url)) {
            url = resolveUrl(url);
        }

        try {
            URL host = new URL(url);
            String serverIp = host.getHost();
            String defaultHost = AppConfig.getInstance().getHostSuffix(serverIp);
            if (defaultHost != null && !defaultHost.isEmpty()) {
                url = url.replaceFirst(serverIp, serverIp + defaultHost);
            }
        } catch (Throwable t) {
            LogManager.instance.error(t);
        }

        SNBFRequest<T> request = SNBFRequest.multipart(
                appendTraceId(url),
                multiPartParams,
                listener,
                error);

        if (params != null && params.size() > 0) {
            request.addHeaders(params);
        }

        requestQueue.add(request);
        return new RequestHandle<>(request);
    }

    @Override
    public <T> HttpRequest<T> upload(String url, MultipartParams multiPartParams, ResponseListener<T> listener, ErrorListener<T> error) {
        return upload(url, multiPartParams, null, listener, error);
    }

    /**
     * Also shared with AppConfig; only requests created after this call carry the new trace id.
     */
    public void setTraceIdProvider(Traceable provider) {
        this.traceIdProvider = provider;
        AppConfig.getInstance().setTraceIdProvider(traceIdProvider);
    }

    /**
     * Headers go to the queue, which applies them across requests; Cookie and User-Agent are also
     * mirrored into AppConfig. Before the queue exists only the AppConfig part takes effect.
     */
    @Override
    public void setHeader(String key, String value) {
        if (requestQueue != null) {
            requestQueue.setHeader(key, value);
        }
        if ("Cookie".equals(key)) {
            AppConfig.getInstance().setCookie(value);
        } else if ("User-Agent".equals(key)) {
            AppConfig.getInstance().setUserAgent(value);
        }
    }


    /**
     * Builds a new queue and starts it before swapping it in; on any failure the previous queue,
     * or null on first use, stays in place.
     */
    private void initRequestQueue() {
        ExpandableAdapterBase q = null;
        // When the device reports a proxy host, all traffic goes through it as an HTTP proxy on
        // port 80.
        final String proxyHost = ProxyHelper.getProxyHost(context);
        // Volley's disk cache lives in a "volley" folder under the app cache directory.
        File cacheDir = new File(context.getCacheDir(), "volley");
        try {
            SSLSocketFactory sslSocketFactory = SslProvider.getSocketFactory(context.getApplicationContext());
            X509TrustManager trustManager = SslProvider.getTrustManager(context.getApplicationContext());
            Proxy _proxy = null;
            if (proxyHost != null) {
                _proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, 80));
            }

            HttpStack stack = new OkHttpStack(hosts, _proxy, sslSocketFactory, trustManager, interceptors);
            BasicNetwork network = new BasicNetwork(stack);
            if (hostCache != null) {
                q = new ExpandableAdapterBase(hosts, new DiskBasedCache(cacheDir), network, hostCache, config);
            } else {
                q = new ExpandableAdapterBase(hosts, new DiskBasedCache(cacheDir), network, config);
            }
            // The listener is attached before start so that even the first responses update the
            // failure counter.
            q.setNetworkErrorListener(errorListener);
            // The old queue is stopped only after the new one is fully built, so a failed rebuild
            // never leaves the client without a queue it had.
            if (requestQueue != null) {
                requestQueue.stop();
            }
            q.start();
            requestQueue = q;
        } catch (Exception ex) {
            LogManager.instance.error(ex);
            if (config != null) {
                config.onError(ex);
            }
        } catch (OutOfMemoryError oom) {
            LogManager.instance.error(oom);
            if (config != null) {
                config.onGc();
            }
        }
    }

    private String appendTraceId(String url) {
        if (traceIdProvider == null) {
            return url;
        }

        try {
            String report = "";
            String op = url.contains("?") ? "&" : "?";
            String traceId = traceIdProvider.traceId();

            StringBuilder sb = new StringBuilder();
            sb.append(URLEncoder.encode("_t", "UTF-8"));
            sb.append("=");
            sb.append(URLEncoder.encode(traceId, "UTF-8"));
            report = sb.toString();
            url += op + report;
        } catch (UnsupportedEncodingException e) {
            LogManager.instance.error(e);
        }
        return url;
    }

    /**
     * Returns whether the given URL is relative.
     */
    private boolean isRelativeUrl(final String url) {
        return !url.startsWith("http:") && !url.startsWith("https:");
    }

    private String resolveUrl(String url) {
        if (!url.startsWith("/")) {
            url = "/" + url;
        }
        // ".json" is added only when the path lacks it, has no query string and is not an excluded
        // path.
        url = String.format("%s%s", url, url.endsWith(".json") || url.contains("?") || isExcludedPath(url) ? "" : ".json");
        if (AppConfig.getInstance().getServerUrl() != null) {
            return AppConfig.getInstance().getServerUrl() + url;
        }
        String domain = AppConfig.getInstance().getDomain(url);
        return String.format("%s://%s%s", AppConfig.getInstance().getScheme(), domain, url);
    }

    /**
     * Substring matches, so an excluded segment anywhere in the path or query keeps ".json" from
     * being added.
     */
    private boolean isExcludedPath(String uri) {
        return uri.contains("/promotion/click_log") || uri.contains("/provider/oauth/token") ||
                uri.contains("/app/mobile_module") || uri.contains("/upload/mobile/offlineFile") ||
                uri.contains("/api/margin-rate") || uri.contains("/provider/oauth/get_gee_test");
    }
}
