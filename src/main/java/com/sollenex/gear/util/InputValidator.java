package com.sollenex.gear.util;

import android.util.Patterns;

/**
 * Checks of typed-in addresses (the H5 debug screen's host IP and page URL).
 */
public final class InputValidator {

    private InputValidator() {
    }

    /** Whether ip is a dotted IPv4 address ("192.168.1.2"). */
    public static boolean isValidIp(String ip) {
        return ip != null && Patterns.IP_ADDRESS.matcher(ip).matches();
    }

    /** Whether url is a web address ("https://host/path"). */
    public static boolean isValidUrl(String url) {
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }
}
