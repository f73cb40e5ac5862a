package com.sollenex.android.client;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.sollenex.android.client.network.HostCache;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The request queue of the HTTP client. It adds the queue-wide headers to each request (the
 * cookie only for the app's own hosts) and wires the request to the client's error interceptor
 * and network state listener.
 */
public class ExpandableAdapterBase extends RequestQueue {

    private final List<String> hosts;
    private final HostCache hostCache;
    private final ErrorInterceptor config;
    private final Map<String, String> headers = new ConcurrentHashMap<>();
    private NetworkErrorListener networkErrorListener;

    public ExpandableAdapterBase(List<String> hosts, Cache cache, Network network, ErrorInterceptor config) {
        this(hosts, cache, network, null, config);
    }

    public ExpandableAdapterBase(List<String> hosts, Cache cache, Network network, HostCache hostCache, ErrorInterceptor config) {
        super(cache, network);
        this.hosts = hosts;
        this.hostCache = hostCache;
        this.config = config;
    }

    public void setNetworkErrorListener(NetworkErrorListener listener) {
        this.networkErrorListener = listener;
    }

    public HostCache getHostCache() {
        return hostCache;
    }

    /**
     * A null value removes the header.
     */
    public void setHeader(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            headers.remove(key);
        } else {
            headers.put(key, value);
        }
    }

    /**
     * Whether a host is one of the app's own: equal to a configured host or a subdomain of it.
     * Without configured hosts every host counts.
     */
    boolean isOwnHost(String host) {
        if (hosts == null || hosts.isEmpty()) {
            return true;
        }
        if (host == null) {
            return false;
        }
        for (String h : hosts) {
            if (host.equals(h) || host.endsWith("." + h)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public <T> Request<T> add(Request<T> request) {
        if (request instanceof SNBFRequest) {
            SNBFRequest<T> r = (SNBFRequest<T>) request;
            boolean own = isOwnHost(r.host);
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if ("Cookie".equals(entry.getKey()) && !own) {
                    continue;
                }
                r.addDefaultHeader(entry.getKey(), entry.getValue());
            }
            r.setErrorInterceptor(config);
            r.setNetworkErrorListener(networkErrorListener);
        }
        return super.add(request);
    }
}
