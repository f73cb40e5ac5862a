/*
 * Checks whether a URL's host belongs to a fixed set of domains, and builds absolute URLs on two
 * of them.
 */
package com.sollenex.gear.common;

import android.net.Uri;

/**
 * 用于定义一组Helper函数来生成标准的URL
 */
public class HostUrls {
    public static boolean isAllowedHost(String url) {
        try {
            String host = Uri.parse(url).getHost();
            // Each domain matches exactly or as a subdomain through the leading dot, so
            // a.main.example passes while xmain.example fails; a URL with no host throws here and
            // the catch returns false.
            if (host.equals("main.example") || host.endsWith(".main.example") ||
                host.equals("broker.example") || host.endsWith(".broker.example") ||
                host.equals("funds-app.example") || host.endsWith(".funds-app.example") ||
                host.equals("funds.example") || host.endsWith(".funds.example") ||
                host.equals("main.partner.example") || host.endsWith(".main.partner.example")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Appends the suffix straight after the host with no separator, so it must start with its own
     * slash or query.
     */
    public static String buildMainSiteUrl(String urlSuffix) {
       return String.format("%s%s", "https://main.example", urlSuffix);
    }

    public static String buildBrokerageUrl(String urlSuffix) {
        return String.format("%s%s", "https://i.broker.example", urlSuffix);
    }
}
