/*
 * Picks the page fragment for a URL: the title bar page when the URL contains navBarTransparent=1,
 * otherwise the simple page.
 */
package com.sollenex.android.base.h5;

/**
 * 根据 url 中的参数，返回 WebView 的不同实现
 */

final class WebViewFactory {

    static H5BasePage create(String url) {
        if (hasTransparentNavBar(url)) {
            return new TitleBarWebFragment();
        } else {
            return new SimpleWebFragment();
        }
    }



    private static boolean hasTransparentNavBar(String url) {
        return url.contains("navBarTransparent=1");
    }
}
