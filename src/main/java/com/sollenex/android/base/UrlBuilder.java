package com.sollenex.android.base;

/**
 * The name some screens use for SnowBall's site links.
 */
public class UrlBuilder extends SnowBall {

    private UrlBuilder() {
    }

    public static String build(String path) {
        return buildUrl(path);
    }

    public static String absoluteUrl(String path) {
        return buildUrl(path);
    }
}
