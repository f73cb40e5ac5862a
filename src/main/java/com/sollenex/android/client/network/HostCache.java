package com.sollenex.android.client.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resolved IP address per host name, consulted by the client's DNS before the system resolver.
 */
public class HostCache {

    private final Map<String, String> ips = new ConcurrentHashMap<>();

    public void put(String host, String ip) {
        if (host != null && ip != null) {
            ips.put(host, ip);
        }
    }

    public String get(String host) {
        return host == null ? null : ips.get(host);
    }

    public void remove(String host) {
        if (host != null) {
            ips.remove(host);
        }
    }
}
