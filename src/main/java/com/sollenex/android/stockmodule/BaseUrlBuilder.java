/*
 * Prefixes a fixed quotes host onto request paths to form full URLs.
 */
package com.sollenex.android.stockmodule;

public class BaseUrlBuilder {
    /**
     * 域名Url
     */
    private static final String baseUrl = "https://quotes.example";

    /**
     * 拼接域名，生成url地址
     */
    public static String buildUrl(String urlPath) {
        // No separator is added between host and path.
        return String.format("%s%s", baseUrl, urlPath);
    }
}
