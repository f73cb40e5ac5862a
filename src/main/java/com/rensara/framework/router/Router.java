package com.rensara.framework.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.rensara.framework.log.debug.LogManager;
import com.rensara.router.Route;
import com.rensara.router.RouteProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A route table: opens a url with the first route that takes it. A path route starts its activity
 * with the url's query parameters and the given bundle as extras; a pattern route hands the url
 * to its handler. The static methods open urls through the app's DefaultUrlOpener.
 */
public class Router {

    /** The app's routes, for callers that reach the router by instance. */
    public static final Router INSTANCE = new Router();

    private final List<Route> routes = new ArrayList<>();

    public synchronized void addRoute(Route route) {
        routes.add(route);
    }

    /** The path a url names: "/x" of "/x?a=1", of "scheme://x" and of "https://host/x". */
    static String pathOf(String url) {
        if (url.startsWith("/")) {
            int q = url.indexOf('?');
            return q >= 0 ? url.substring(0, q) : url;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null) {
            return url;
        }
        String path = uri.getPath() == null ? "" : uri.getPath();
        if (scheme.equals("http") || scheme.equals("https")) {
            return path;
        }
        return "/" + (uri.getHost() == null ? "" : uri.getHost()) + path;
    }

    @Nullable
    private synchronized Route find(String url, String moduleSuffix) {
        String path = pathOf(url);
        Route patternRoute = null;
        for (Route route : routes) {
            if (route.isPattern()) {
                if (patternRoute == null && route.matches(url, path, moduleSuffix)) {
                    patternRoute = route;
                }
            } else if (route.matches(url, path, moduleSuffix)) {
                return route;
            }
        }
        return patternRoute;
    }

    /** Opens url; returns false when no route takes it. */
    public boolean open(Context ctx, String url, @Nullable Integer enterAnim, @Nullable Integer exitAnim,
                        @Nullable Bundle bundle, String moduleSuffix) {
        Route route = find(url, moduleSuffix);
        if (route == null) {
            LogManager.INSTANCE.info("no route for " + url);
            return false;
        }
        Intent intent = new Intent();
        intent.putExtra(Route.KEY_FULL_URL, url);
        if (!url.startsWith("/")) {
            intent.setData(Uri.parse(url));
        }
        putQueryExtras(intent, url);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (route.isPattern()) {
            route.getHandler().handle(ctx, intent);
            return true;
        }
        intent.setClass(ctx, route.getTarget());
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
        if (ctx instanceof Activity && (enterAnim != null || exitAnim != null)) {
            ((Activity) ctx).overridePendingTransition(enterAnim == null ? 0 : enterAnim, exitAnim == null ? 0 : exitAnim);
        }
        return true;
    }

    /** Each query parameter of url as a string extra of intent. */
    private static void putQueryExtras(Intent intent, String url) {
        int q = url.indexOf('?');
        if (q >= 0) {
            Uri query = Uri.parse("x://x" + url.substring(q));
            Set<String> names = query.getQueryParameterNames();
            for (String name : names) {
                intent.putExtra(name, query.getQueryParameter(name));
            }
        }
    }

    /**
     * Like open(); a screen route opened from an Activity is started for a result with
     * requestCode. Other contexts and handler routes open as open() does.
     */
    public boolean openForResult(Context ctx, String url, int requestCode, @Nullable Integer exitAnim,
                                 @Nullable Bundle bundle, String moduleSuffix) {
        Route route = find(url, moduleSuffix);
        if (!(ctx instanceof Activity) || route == null || route.isPattern()) {
            return open(ctx, url, null, exitAnim, bundle, moduleSuffix);
        }
        Intent intent = new Intent(ctx, route.getTarget());
        intent.putExtra(Route.KEY_FULL_URL, url);
        putQueryExtras(intent, url);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        ((Activity) ctx).startActivityForResult(intent, requestCode);
        if (exitAnim != null) {
            ((Activity) ctx).overridePendingTransition(0, exitAnim);
        }
        return true;
    }

    /** Whether the url an intent carries as data (or in KEY_FULL_URL) is one a route opens. */
    public boolean openIntent(Intent intent) {
        String url = intent.getDataString();
        if (url == null) {
            url = intent.getStringExtra(Route.KEY_FULL_URL);
        }
        if (url == null) {
            return false;
        }
        return find(url, "") != null;
    }

    // ---- through the app's opener ----

    public static boolean navigate(Context context, String url) {
        return DefaultUrlOpener.INSTANCE.open(context, url);
    }

    public static boolean navigate(Context context, String url, Bundle bundle) {
        return DefaultUrlOpener.INSTANCE.open(context, url, bundle == null ? new Bundle() : bundle);
    }

    /** Opens url for a result from activity. */
    public static boolean open(Activity activity, String url, int requestCode) {
        Route route = INSTANCE.find(url, "");
        if (route == null || route.isPattern()) {
            return navigate(activity, url);
        }
        return INSTANCE.openForResult(activity, url, requestCode, null, null, "");
    }

    /** The services of module name (see RouterFacade). */
    @Nullable
    public static RouteProvider getModule(String name) {
        return RouterFacade.INSTANCE.getPlugin(name);
    }

    public static final class RouteLauncher {
        private RouteLauncher() {
        }

        public static boolean open(Context context, String url) {
            return navigate(context, url);
        }

        public static boolean open(Context context, String url, Bundle bundle) {
            return Router.navigate(context, url, bundle);
        }

        public static boolean navigate(Context context, String url) {
            return Router.navigate(context, url);
        }
    }
}
