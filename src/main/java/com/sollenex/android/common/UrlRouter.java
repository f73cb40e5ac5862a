package com.sollenex.android.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sollenex.android.ComponentLoader;
import com.sollenex.android.community.model.User;
import com.sollenex.android.rn.RnBundleManager;
import com.sollenex.android.rn.RnRoute;
import com.sollenex.app.bridge.AppBridge;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens a link inside the app. Links of the app's own site that name a native screen (a post, a
 * stock, a user, a PDF or a picture) open that screen; a fund link opens its fund screen; every other
 * web link opens in the app's web view. Links of other schemes (tel:, mailto:, market: ...) go to the system.
 * <p>
 * The screens are named by class, so the router does not depend on the parts that hold them; a
 * screen that is not installed falls back to the web view.
 */
public class UrlRouter {

    /** The app's own site; a link that starts with "/" is on it. */
    public static final String SITE = "https://app.example";

    /** The app's own link scheme: its link "xueqiu://S/SH600000" is the site's "/S/SH600000". */
    public static final String SCHEME = "xueqiu://";

    /** What a card's target path (a quote card's targetUrl) is read against: the site. */
    public static final String BASE_URL = SITE;

    /** A wrapped outside link whose target is the "url" query parameter (url-encoded). */
    public static final String QUERY_WRAP_PREFIX = SITE + "/link?url=";

    /** A wrapped outside link whose target follows the prefix as it is. */
    public static final String PLAIN_WRAP_PREFIX = SITE + "/link/";

    static final String WEB_VIEW = "com.sollenex.android.common.WebViewActivity";
    static final String STATUS_DETAIL = "com.sollenex.android.community.StatusDetailActivity";
    static final String STOCK_DETAIL = "com.sollenex.android.stockmodule.stockdetail.StockDetailActivity";
    static final String USER_PROFILE = "com.sollenex.android.community.UserProfileActivity";
    static final String IMAGE_BROWSE = "com.sollenex.android.common.imagebrowse.inner.ui.ImageBrowseActivity";

    private static final Pattern STATUS = Pattern.compile("^/(?:\\d+|[sS]/[^/]+)/(\\d+)/?$");
    private static final Pattern STOCK = Pattern.compile("^/[sS]/([^/]+)/?$");
    private static final Pattern USER = Pattern.compile("^/u/(\\d+)/?$");
    private static final Pattern PDF = Pattern.compile("^.*\\.pdf$", Pattern.CASE_INSENSITIVE);
    private static final Pattern IMAGE = Pattern.compile("^.*\\.(jpg|jpeg|png|gif|webp)$", Pattern.CASE_INSENSITIVE);

    private UrlRouter() {
    }

    // ---- opening

    /** Opens the link: its native screen if it has one, else the web view. */
    public static boolean open(String url, Context context) {
        return route(url, context);
    }

    public static boolean openUrl(String url, Context context) {
        return route(url, context);
    }

    /**
     * Opens the link's native screen; without one, opens the web view only when fallback is true.
     * Returns whether a screen was opened.
     */
    public static boolean openUrl(String url, Context context, boolean fallback) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = resolveIntent(url, context);
        if (intent != null && start(context, intent)) {
            return true;
        }
        if (openFundUrl(url, context)) {
            return true;
        }
        return fallback && start(context, webIntent(url, context));
    }

    /**
     * A link on the fund plugin's hosts that its router takes opens its fund screen through the fund
     * bridge's entry points, after the bridge has loaded the fund modules' routers (as the fund tab does).
     */
    static boolean openFundUrl(String url, Context context) {
        String host = Uri.parse(url).getHost();
        AppBridge fund = ComponentLoader.getAppBridge();
        if (fund == null || !(RouteManager.fundHost.equals(host) || RouteManager.appHost.equals(host))) {
            return false;
        }
        fund.refreshSession(context);
        return fund.isUrlSupported(url) && fund.openUrl(context, url);
    }

    /** Same as open: returns false for an empty link, a null context or a link nothing can open. */
    public static boolean route(String url, Context context) {
        return openUrl(url, context, true);
    }

    static boolean start(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    // ---- intents

    /** The intent that opens the link: its native screen, else the web view (null for no link). */
    public static Intent buildIntent(String url, Context context) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Intent intent = resolveIntent(url, context);
        return intent != null ? intent : webIntent(url, context);
    }

    /** The intent of the link's native screen, or null when the link has none. */
    public static Intent resolveIntent(String url, Context context) {
        if (TextUtils.isEmpty(url) || context == null) {
            return null;
        }
        String full = toFullUrl(url.trim());
        Uri uri = Uri.parse(full);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.US);
        if (!scheme.equals("http") && !scheme.equals("https")) {
            return null;
        }
        String path = uri.getPath() == null ? "" : uri.getPath();
        if (PDF.matcher(path).matches()) {
            return webIntent(full, context);
        }
        if (IMAGE.matcher(path).matches()) {
            return screen(context, IMAGE_BROWSE).putExtra("extra_urls", full).putExtra("extra_current_url", full);
        }
        if (!isSiteUrl(full)) {
            return null;
        }
        Matcher m = STATUS.matcher(path);
        if (m.matches()) {
            return screen(context, STATUS_DETAIL).putExtra("extra_long_id", Long.parseLong(m.group(1)));
        }
        m = STOCK.matcher(path);
        if (m.matches()) {
            return screen(context, STOCK_DETAIL).putExtra("extra_string_symbol", m.group(1).toUpperCase(Locale.US));
        }
        m = USER.matcher(path);
        if (m.matches()) {
            User user = new User();
            user.setUserId(Long.parseLong(m.group(1)));
            return screen(context, USER_PROFILE).putExtra("extra_user", user);
        }
        return null;
    }

    private static Intent screen(Context context, String className) {
        return new Intent().setClassName(context.getPackageName(), className);
    }

    static Intent webIntent(String url, Context context) {
        return screen(context, WEB_VIEW).putExtra("extra_url_path", toFullUrl(url));
    }

    /** A link that starts with "/", or with the app's own scheme, is a path of the app's site. */
    static String toFullUrl(String url) {
        if (url.startsWith(SCHEME)) {
            return SITE + "/" + url.substring(SCHEME.length());
        }
        return url.startsWith("/") && !url.startsWith("//") ? SITE + url : url;
    }

    /** Whether the link is on the app's own site (app.example or one of its subdomains). */
    public static boolean isSiteUrl(String url) {
        String host = Uri.parse(toFullUrl(url)).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return host.equals("app.example") || host.endsWith(".app.example");
    }

    // ---- checks for web pages

    /** A link asks for a signed-in user with need_login=1 (or true) in its query. */
    public static boolean needLogin(String url) {
        return isFlagSet(url, "need_login");
    }

    public static boolean requiresLogin(String url) {
        return needLogin(url);
    }

    /** A web page asks to be closed by loading a link with close=1 (or true) in its query. */
    public static boolean shouldClose(String url, Activity activity) {
        return activity != null && isFlagSet(url, "close");
    }

    private static boolean isFlagSet(String url, String name) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            String value = Uri.parse(toFullUrl(url)).getQueryParameter(name);
            return "1".equals(value) || "true".equalsIgnoreCase(value);
        } catch (UnsupportedOperationException e) {
            return false;
        }
    }

    /**
     * Hands a link of another scheme (tel:, mailto:, sms:, market: ...) to the system. Returns
     * true when the link is such a link, so the web page does not load it; web and javascript
     * links are left to the caller.
     */
    public static boolean interceptUrl(String url, Activity activity) {
        if (TextUtils.isEmpty(url) || activity == null) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        if (scheme == null) {
            return false;
        }
        scheme = scheme.toLowerCase(Locale.US);
        if (scheme.equals("http") || scheme.equals("https") || scheme.equals("javascript")
                || scheme.equals("about") || scheme.equals("file")) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException ignored) {
            // No app takes the link: it is still kept from the web page.
        }
        return true;
    }

    /** The React Native route of the bundle's route table whose path is the given path, or null. */
    public static RnRoute routeOf(String path) {
        List<RnRoute> routes = RnBundleManager.getRoutes();
        if (routes == null || path == null) {
            return null;
        }
        for (RnRoute route : routes) {
            if (path.equals(route.getPath())) {
                return route;
            }
        }
        return null;
    }
}
