package com.sollenex.android.base;

import android.net.Uri;
import android.text.TextUtils;

import com.sollenex.android.common.UrlRouter;

import java.util.Locale;

/**
 * Links of the app's own site: a path becomes a full URL on it, and a URL can be checked for
 * being on it.
 */
public class SnowBall {

    protected SnowBall() {
    }

    /**
     * "/S/SH600000" gives the site's URL of that page; a full URL (or nothing) is returned as it is.
     */
    public static String buildUrl(String path) {
        if (TextUtils.isEmpty(path) || !path.startsWith("/") || path.startsWith("//")) {
            return path;
        }
        return UrlRouter.SITE + path;
    }

    public static String resolveUrl(String path) {
        return buildUrl(path);
    }

    public static String snowballFullPath(String path) {
        return buildUrl(path);
    }

    /**
     * On the site's host or one of its subdomains.
     */
    public static boolean isInternalUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(buildUrl(url)).getHost();
        String site = Uri.parse(UrlRouter.SITE).getHost();
        if (host == null || site == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return host.equals(site) || host.endsWith("." + site);
    }
}
