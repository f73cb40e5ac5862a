/*
 * Holds a pattern that matches a whole string of four dot-separated decimal numbers, each from 0
 * to 255.
 */
package com.sollenex.android.foundation.util;

import java.util.regex.Pattern;

/**
 * Recognises dotted IPv4 addresses.
 */
public final class IpUtils {

    public static final Pattern IP_PATTERN = Pattern.compile("^(?:(?:25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(?:25[0-5]|2[0-4]\\d|1?\\d?\\d)$");

    private IpUtils() {
    }
}
