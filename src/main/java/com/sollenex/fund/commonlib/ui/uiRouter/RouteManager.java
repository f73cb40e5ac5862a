/*
 * Routes fund and app URLs, page ids and special schemes to activities, in-window pages or web
 * views. The route table comes from preferences or a bundled asset, and a newer table fetched over
 * HTTP replaces it. Each table's patterns are compiled before use. openUrl and handleRouteUrl
 * first try special schemes, then the online route map, then a few fixed paths. openUrl also tries
 * registered interceptors and a community-link plugin, then opens a web view. openPageById only
 * delegates to interceptors. The singleton holds the route table and the interceptor list.
 */
package com.sollenex.fund.commonlib.ui.uiRouter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.android.volley.VolleyError;
import com.google.code.regexp.Pattern;
import com.logging.core.Logger;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.android.event.EventManager;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.fund.commonlib.FundMainActivity;
import com.sollenex.fund.commonlib.XQFundActivity;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundUrlUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.h5.ADWebviewPage;
import com.sollenex.fund.commonlib.h5.WebviewPage;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.H5ModuleUpdater;
import com.sollenex.fund.commonlib.manager.ServiceRegistry;
import com.sollenex.fund.commonlib.manager.lock.lock.LockManager;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.appconf.RouteTable;
import com.sollenex.fund.commonlib.model.fund.FundDetail;
import com.sollenex.fund.commonlib.model.pe.PeDetailRsp;
import com.sollenex.fund.commonlib.prefs.AppPreferences;
import com.sollenex.fund.commonlib.statemachine.AppLifecycleManager;
import com.sollenex.fund.djbasiclib.json.GsonHolder;
import com.sollenex.fund.djbasiclib.utils.CacheDirectories;
import com.sollenex.fund.djbasiclib.utils.CacheManager;
import com.sollenex.fund.djbasiclib.utils.UrlUtils;
import com.sollenex.methodProvider.AppService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RouteManager implements ExtendedPageRouter {

    /**
     * Public, mutable statics. Every host and scheme comparison, and the rewrite of custom schemes
     * into baseUrl URLs, reads these at call time.
     */
    public static String fundHost = "funds.example";
    public static String appHost = "fundapp.example";
    public static String baseUrl = "https://funds.example";
    public static String fundScheme = "examplefunds";
    public static String appScheme = "exampleapp";

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile RouteManager instance;

    private RouteManager() {
    }

    /**
     * Double-checked lazy singleton. The unsynchronized first check skips the lock once the
     * instance exists, and the second check inside the lock stops two threads from each creating
     * one.
     */
    public static RouteManager getInstance() {
        if (instance == null) {
            synchronized (RouteManager.class) {
                if (instance == null) {
                    instance = new RouteManager();
                }
            }
        }
        return instance;
    }

    /**
     * Current route table. It may stay null if both the stored copy and the asset fail, and then
     * matchRoute logs an error and returns null.
     */
    private RouteTable routeTable;
    /**
     * Interceptors are consulted in insertion order, and the first one that claims and handles a
     * request wins.
     */
    private List<PageRouter> interceptors = new ArrayList<>();

    /**
     * Looked up once when the singleton is built, so it can be null if the plugin is not
     * registered yet; reportFundUrl looks it up again.
     */
    private AppService fundProvider = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");

    /**
     * Must run before any URL matching. It prefers the stored table, falls back to the bundled
     * asset, then compiles patterns and starts a remote refresh.
     */
    public void init(Context context) {
        routeTable = AppPreferences.getInstance().getRouteTable();
        if (routeTable == null) {
            // Reached only when preferences hold no table, for example on first launch.
            String route = CacheDirectories.readAssetFile(context, "dj_route.json");
            Logger.info("route = " + route);
            try {
                routeTable = GsonHolder.getGson().fromJson(route, RouteTable.class);
            } catch (Exception e) {
                // A parse failure leaves routeTable null and is reported as an event instead of
                // being thrown.
                TrackEvent trackEvent = new DJEvent(9999, 9999);
                trackEvent.addProperty("exception", "路由表读取失败");
                EventManager.getInstance().report(trackEvent);
                Logger.error("RouteTable file format error in asset");
                Logger.error(e);
            }
        }
        // Patterns are compiled on every table, stored or parsed, because matchRoute skips any
        // route whose pattern is null.
        compilePatterns(routeTable);
        // Asynchronous: the table set above stays in use until a response with a later deployTime
        // arrives.
        loadRouteTable();
    }

    /**
     * Ignores a router already present (by equals), so the same router is never asked twice.
     */
    public void addInterceptor(PageRouter pageRouter) {
        if (!interceptors.contains(pageRouter)) {
            interceptors.add(pageRouter);
        }
    }

    /**
     * Removes by identity rather than equals, and only the first match; the loop breaks at once so
     * the shifted index is never read.
     */
    public void removeInterceptor(PageRouter pageRouter) {
        for (int i = 0; i < interceptors.size(); i++) {
            if (pageRouter == interceptors.get(i)) {
                interceptors.remove(i);
                break;
            }
        }
    }

    /**
     * Always starts a new activity and returns true; the page id and optional bundle ride in the
     * intent extras.
     */
    public boolean startPage(Context context, int pageId, Bundle data) {
        Intent i = new Intent(context, XQFundActivity.class);
        i.putExtra("key_page_id", pageId);
        i.putExtra("key_data", data);
        context.startActivity(i);
        return true;
    }

    public boolean startPageById(Context context, int pageId) {
        return startPage(context, pageId, null);
    }

    /**
     * Entry from a plain Context with no window. It picks the main activity, stock routing or a
     * fund activity from the URL's path and host.
     */
    public boolean openUrlFromContext(Context context, String url) {
        if (FundStringUtil.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        String host = uri.getHost();
        LogManager.INSTANCE.debug("jump test: path = " + path);
        // A URL with no path, or with one of two fixed paths, goes to the main activity. The
        // lifecycle manager is set up first if needed, and SINGLE_TOP reuses an existing top
        // instance. Only the path is passed on.
        if (FundStringUtil.isEmpty(path) || path.equals("/outer/openaccount") || path.equals("/my-money")) {
            if (!AppLifecycleManager.getInstance().isInitialized()) {
                AppLifecycleManager.getInstance().init(context.getApplicationContext());
            }
            Intent intent = new Intent(context, FundMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("key_open_url", path);
            context.startActivity(intent);
            return true;
        } else if (FundUrlUtils.isInfoUrl(url)) {
            LogManager.INSTANCE.debug("origin url = " + url);
            return openStockUrl(context, url);
        } else if (!(fundHost.equals(host) || appHost.equals(host)) && !url.startsWith("file:///android_asset/h5") && !url.startsWith("file:///android_asset/djmodule")) {
            return false;
        }

        // Known-host and asset URLs open in a fund activity that receives the full URL.
        Intent i = new Intent(context, XQFundActivity.class);
        i.putExtra("key_open_url", url);
        context.startActivity(i);
        return true;
    }

    /**
     * Derives a symbol, exchange and source from the URL, then lets FundRouter route by type. Any
     * part the URL lacks stays an empty string.
     */
    private boolean openStockUrl(Context context, String url) {
        String symbol = "";
        String source = "";
        String exchange = "";

        Uri uri = Uri.parse(url);
        String path = FundUrlUtils.getPath(url);
        // For /info/ paths the last path segment is the symbol. For example, /info/ABC splits into
        // "", "info", "ABC", so the symbol is "ABC".
        if (path.matches("^/info/?\\S+")) {
            String[] segments = path.split("/");
            symbol = path.split("/")[segments.length - 1];
        } else if (path.equalsIgnoreCase("/ads/redirect")) {
            exchange = uri.getQueryParameter("exchange");
            source = uri.getQueryParameter("source");
            symbol = uri.getQueryParameter("symbol");
        }

        // The exchange is combined with the symbol into a fund code before routing; the return
        // value is the router's own result.
        return FundRouter.routeByType(context, FundUrlUtils.resolveFundCode(symbol, exchange), source);
    }

    /**
     * Same extraction as openStockUrl, but the result opens inside the given window instead of
     * starting from a Context.
     */
    private boolean openStockUrlInWindow(WindowController w, String url) {
        String symbol = "";
        String source = "";
        String exchange = "";

        Uri uri = Uri.parse(url);
        String path = FundUrlUtils.getPath(url);
        if (path.matches("^/info/?\\S+")) {
            String[] segments = path.split("/");
            symbol = path.split("/")[segments.length - 1];
        } else if (path.equalsIgnoreCase("/ads/redirect")) {
            exchange = uri.getQueryParameter("exchange");
            source = uri.getQueryParameter("source");
            symbol = uri.getQueryParameter("symbol");
        }
        // An empty string is passed as the second argument to routeWithSource.
        return FundRouter.routeWithSource(w, "", FundUrlUtils.resolveFundCode(symbol, exchange), source);
    }

    /**
     * Convenience overload that uses a fresh empty bundle, no listener, and handling of the
     * current route.
     */
    public boolean openUrlSimple(WindowController w, String url) {
        return openUrlInWindow(w, url, new Bundle());
    }

    /**
     * Lets the caller choose whether the current route is handled, with no result listener.
     */
    public boolean openUrlWithFlag(WindowController w, String url, Bundle data, boolean isNeedHandleCurrentRoute) {
        return openUrl(w, url, data, null, isNeedHandleCurrentRoute);
    }

    /**
     * All convenience openUrl overloads funnel here or into openUrlWithFlag, and both end in
     * openUrl.
     */
    public boolean openUrlWithCallback(WindowController w, String url, Bundle data, final FunctionPage.ResultListener listener) {
        return openUrl(w, url, data, listener, true);
    }

    public boolean openUrlInWindow(final WindowController w, final String url, Bundle data) {
        return openUrlWithCallback(w, url, data, null);
    }

    public boolean openPage(WindowController w, Integer pageId, @Nullable Bundle bundle) {
        return openPageWithCallback(w, pageId, bundle, null);
    }

    public boolean openPageWithFlag(WindowController w, Integer pageId, @Nullable Bundle data,
                                    boolean isNeedHandleCurrentRoute) {
        return openPageById(w, pageId, data, null, isNeedHandleCurrentRoute);
    }

    public boolean openPageWithCallback(WindowController w, Integer pageId, @Nullable Bundle data,
                                        FunctionPage.ResultListener listener) {
        return openPageById(w, pageId, data, listener, true);
    }

    /**
     * Opens only through interceptors; with none registered, or none that both claim and open the
     * id, this returns false.
     */
    @Override
    public boolean openPageById(WindowController w, Integer pageId, @Nullable Bundle data,
                                FunctionPage.ResultListener listener, boolean isNeedHandleCurrentRoute) {
        // An exception from one interceptor is logged and the loop continues, so a faulty router
        // cannot block later ones.
        for (PageRouter pageRouter : interceptors) {
            try {
                if (pageRouter.interceptPageId(pageId)
                        && pageRouter.openPageById(w, pageId, data, listener, isNeedHandleCurrentRoute)) {
                    return true;
                }
            } catch (Exception e) {
                LogManager.INSTANCE.error("pageId = " + pageId + " | " + e.toString(), true);
            }
        }
        return false;
    }

    /**
     * Reports whether this manager would handle the URL without opening anything.
     */
    @Override
    public boolean interceptUrl(String url) {
        for (PageRouter pageRouter : interceptors) {
            if (pageRouter.interceptUrl(url)) {
                return true;
            }
        }

        // Falls back to the route table, which can claim URLs that no interceptor wants.
        return isRouteUrl(url);
    }

    /**
     * A parsed route with id 0 counts as no match, the same sentinel routeByOnlineMap uses.
     */
    private boolean isRouteUrl(String url) {
        Pair<Integer, Bundle> routeIdAndParams = FundUrlUtils.parseRoute(url);
        return routeIdAndParams != null && routeIdAndParams.first != 0;
    }

    /**
     * Unlike interceptUrl there is no route-table fallback, so with no interceptors every page id
     * is refused.
     */
    @Override
    public boolean interceptPageId(Integer pageId) {
        for (PageRouter pageRouter : interceptors) {
            if (pageRouter.interceptPageId(pageId)) {
                return true;
            }
        }

        return false;
    }

    // Resolves the url to a page id through the route table; some page ids get special handling
    private boolean routeByOnlineMap(final WindowController w, String url, Bundle data, @Nullable FunctionPage.ResultListener listener, boolean isNeedHandleCurrentRoute) {
        // resolveRoute gets the caller's bundle, so the special-case helpers below read their
        // arguments such as "id" from that same bundle. Any exception is logged and reported as
        // not handled.
        try {
            Pair<Integer, Bundle> routeIdAndParams = FundUrlUtils.resolveRoute(url, data);
            if (routeIdAndParams != null && routeIdAndParams.first != 0) {
                // These three ids open through the cached or fetched fund detail path and always
                // report success, even while the page opens asynchronously.
                if (routeIdAndParams.first == 11
                        || routeIdAndParams.first == 123
                        || routeIdAndParams.first == 143) {
                    openFundDetailPage(w, routeIdAndParams.first, data, isNeedHandleCurrentRoute);
                    return true;
                }

                if (routeIdAndParams.first == 153) {
                    openPeDetailPage(w, routeIdAndParams.first, data, isNeedHandleCurrentRoute);
                    return true;
                }
                if (routeIdAndParams.first == 204) {
                    openPeRatioPage(w, routeIdAndParams.first, data, isNeedHandleCurrentRoute);
                    return true;
                }
                // For id 27, when the lock is enabled but no lock check is currently needed,
                // current-route handling is forced off; in every other case the caller's flag is
                // kept.
                if (routeIdAndParams.first == 27) {
                    if (LockManager.getInstance().isLockEnabled()) {
                        if (!LockManager.getInstance().isNeedCheckLock()) {
                            return getInstance().openPageById(w, routeIdAndParams.first, data, listener, false);
                        } else {
                            return getInstance().openPageById(w, routeIdAndParams.first, data, listener, isNeedHandleCurrentRoute);
                        }
                    } else {
                        return getInstance().openPageById(w, routeIdAndParams.first, data, listener, isNeedHandleCurrentRoute);
                    }
                }
                // With id 83 and a plugin whose version code is 0, the URL is reopened with every
                // "/status" substring removed, through the full openUrl chain.
                if (routeIdAndParams.first == 83 && fundProvider != null && fundProvider.getVersionCode() == 0) {
                    return getInstance().openUrlSimple(w, url.replace("/status", ""));
                }
                // Id 182 does not forward the route bundle; only its "id" value is passed on as
                // "key_code".
                if (routeIdAndParams.first == 182) {
                    openPageWithCachedId(w, routeIdAndParams.first, data, isNeedHandleCurrentRoute);
                    return true;
                }
                // Every other non-zero id goes to openPageById, so it opens only if an interceptor
                // claims it.
                return getInstance().openPageById(w, routeIdAndParams.first, data, listener, isNeedHandleCurrentRoute);
            } else {
                return false;
            }
        } catch (Exception e) {
            LogManager.INSTANCE.error("routeByOnlineMap: url = " + url + " | " + e.toString(), true);
            return false;
        }
    }

    // Reopens the page with the "id" argument passed on as "key_code"
    private void openPageWithCachedId(WindowController w, Integer pageId, Bundle data, boolean isNeedHandleCurrentRoute) {
        // The bundle passed in must be non-null. A missing "id" yields a null key_code rather than
        // an error.
        String cachedId = data.getString("id");
        Bundle bundle = new Bundle();
        bundle.putString("key_code", cachedId);
        getInstance().openPageWithFlag(w, pageId, bundle, isNeedHandleCurrentRoute);
    }

    /**
     * Runs before any host-based routing, and the order of checks matters: a URL whose
     * query-stripped form ends in .pdf goes to a viewer even if it uses one of the later schemes.
     */
    private boolean handleSpecialScheme(WindowController w, String url) {
        if (FundUrlUtils.stripQuery(url).toLowerCase().endsWith(".pdf")) {
            openPdf(w, url);
            return true;
        } else if (url.startsWith("intent:")) {
            openIntentUrl(w, url);
            return true;
        } else if (url.startsWith("xueqiu:")) {
            openXueqiuScheme(w, url);
            return true;
        } else if (url.startsWith("tel:") || url.startsWith("mailto:")) {
            openViewIntent(w, url);
            return true;
        } else if (url.startsWith("hiapp:")) {
            return true;
        }
        return false;
    }


    /**
     * Compiles each route's uri into a named-group pattern. A route whose pattern fails to compile
     * is logged and keeps a null pattern, which matchRoute then skips, so one bad entry does not
     * disable the rest.
     */
    private void compilePatterns(RouteTable routeTable) {
        if (routeTable == null || routeTable.routes == null) {
            return;
        }
        for (RouteTable.Route route : routeTable.routes) {
            try {
                route.pattern = Pattern.compile(route.uri);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Requests the remote table. The subscriber swaps it in only when it is newer, and persists it
     * so the next init starts from it.
     */
    private void loadRouteTable() {
        HttpSubscriber<RouteTable> subscriber = new HttpSubscriber<RouteTable>() {
            @Override
            public void onNext(RouteTable routeTable) {
                applyTable(routeTable);
            }

            public void applyTable(RouteTable routeTable) {
                if (routeTable == null) {
                    return;
                }
                // The table is replaced when no table is loaded, when the current one has no
                // deployTime, or when the current deployTime sorts before the incoming one. An
                // equal or older table is ignored.
                if (RouteManager.this.routeTable == null || RouteManager.this.routeTable.deployTime == null || RouteManager.this.routeTable.deployTime.compareTo(routeTable.deployTime) < 0) {
                    try {
                        compilePatterns(routeTable);
                        RouteManager.this.routeTable = routeTable;
                        AppPreferences.getInstance().setRouteTable(routeTable);
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            }
        };
        // The response arrives later through the subscriber. Until then routing uses the table
        // chosen in init.
        FundHttpManager.getInstance().getTradeApi().fetchRouteTable(subscriber);
    }

    /**
     * Returns the first route, in table order, whose pattern occurs anywhere in the URL, together
     * with its named-group values. It returns null when no table is loaded or nothing matches.
     */
    public Pair<RouteTable.Route, List<Map<String, String>>> matchRoute(String url) {
        if (routeTable == null || routeTable.routes == null) {
            Logger.error("routeTable is null");
            return null;
        }
        List<Map<String, String>> paramsList = new ArrayList<>();
        for (RouteTable.Route route : routeTable.routes) {
            if (route.pattern == null) {
                continue;
            }
            com.google.code.regexp.Matcher matcher = route.pattern.matcher(url);
            // find() looks for a match anywhere in the URL, not a full-string match, so routes
            // earlier in the table take priority over more specific ones later.
            if (matcher.find()) {
                Map<String, String> data = new LinkedHashMap<>();
                // find(0) resets the matcher and searches again from the start, so the group
                // values read below come from the first match.
                if (matcher.find(0)) {
                    for (String gn : matcher.namedPattern().groupNames()) {
                        data.put(gn, matcher.group(groupIndex(matcher, gn)));
                    }
                    paramsList.add(data);
                }
                // The list holds at most one map; it is empty only if the second find fails.
                return new Pair<>(route, paramsList);
            }
        }
        return null;
    }

    /**
     * Converts a group name into the index group() expects. Group 0 is the whole match, so the
     * first named group, at list position 0, maps to group 1. An unknown name gives -1.
     */
    private int groupIndex(com.google.code.regexp.Matcher matcher, String name) {
        int index = matcher.namedPattern().indexOf(name);
        if (index > -1) {
            return index + 1;
        }
        return -1;
    }

    /**
     * Parses an intent: URL and starts it only when its target package equals the one fixed
     * package; any other intent is silently dropped.
     */
    private void openIntentUrl(WindowController w, String url) {
        try {
            Intent intent = Intent.getIntent(url);
            Logger.info(intent.getPackage());
            // An intent with no package is rejected before the comparison, which also keeps
            // equalsIgnoreCase off a null receiver.
            if (!TextUtils.isEmpty(intent.getPackage()) && intent.getPackage().equalsIgnoreCase("com.sollenex.android")) {
                w.getHostActivity().startActivity(intent);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Used for tel: and mailto:. With no app to handle the intent, the failure is only printed.
     */
    private void openViewIntent(WindowController w, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            w.getHostActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the PDF URL to whatever viewer the system resolves. Any throwable, including a missing
     * viewer, is logged.
     */
    private void openPdf(WindowController w, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            w.getHostActivity().startActivity(intent);
        } catch (Throwable th) {
            Logger.error(th);
        }
    }

    /**
     * Opens this scheme in an external app only when at least one activity can resolve it, so no
     * activity-not-found failure occurs.
     */
    private void openXueqiuScheme(WindowController w, String url) {
        try {
            PackageManager pm = w.getHostActivity().getApplication().getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Flags 0 means no filtering in queryIntentActivities; an empty list means nothing is
            // installed to handle the URL.
            if (!pm.queryIntentActivities(intent, 0).isEmpty()) {
                w.getHostActivity().startActivity(intent);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }


    /**
     * Opens a fund detail page, preferring cached detail data. The fund code comes from
     * "key_fd_code", falling back to "id", and the bundle must be non-null.
     */
    public void openFundDetailPage(final WindowController w, final int pageId, final Bundle data, final boolean isNeedHandleCurrentRoute) {
        String tempCode = data.getString("key_fd_code");
        if (TextUtils.isEmpty(tempCode)) {
            tempCode = data.getString("id");
        }
        final String fundCode = tempCode;
        // The cache is keyed by the code, so a second open of the same fund finds the detail
        // stored by an earlier fetch and opens at once.
        FundDetail fundDetail = (FundDetail) CacheManager.getInstance(w.getHostActivity().getApplicationContext()).get("key_detail_page_cache_" + fundCode, FundDetail.class);
        if (fundDetail != null) {
            data.putParcelable("key_data", fundDetail);
            getInstance().openPageWithFlag(w, pageId, data, isNeedHandleCurrentRoute);
        } else {
            // Fallback that opens the page without detail data 350 ms after the fetch starts,
            // unless a detail page for this fund is already showing.
            Runnable run = new Runnable() {

                @Override
                public void run() {
                    boolean fundPageShowing = ServiceRegistry.getInstance().getQuotationService().isShowingFundDetail(w, fundCode);
                    if (fundPageShowing) {
                        return;
                    }
                    RouteManager.getInstance().openPageWithFlag(w, pageId, data, isNeedHandleCurrentRoute);
                }
            };
            // The response caches the detail and opens the page with it. The isShowingFundDetail
            // check is what keeps this path and the delayed runnable from both opening the page.
            HttpSubscriber<FundDetail> subscriber = new HttpSubscriber<FundDetail>() {
                @Override
                public void onNext(FundDetail detail) {
                    onDetail(detail);
                }

                // Errors are swallowed here, so after a failed fetch the delayed runnable still
                // opens the page without detail data.
                @Override
                public void onHttpError(VolleyError volleyError) {
                }

                // Stores the detail before the showing check, so the cache is filled even when no
                // page is opened here.
                public void onDetail(FundDetail fundDetail) {
                    CacheManager.getInstance(w.getHostActivity().getApplicationContext()).put("key_detail_page_cache_" + fundCode, fundDetail);
                    if (ServiceRegistry.getInstance().getQuotationService() != null) {
                        boolean fundPageShowing = ServiceRegistry.getInstance().getQuotationService().isShowingFundDetail(w, fundCode);
                        if (fundPageShowing) {
                            return;
                        }
                    }
                    data.putParcelable("key_data", fundDetail);
                    RouteManager.getInstance().openPageWithFlag(w, pageId, data, isNeedHandleCurrentRoute);
                }

            };
            // The fetch and the delayed post start together; whichever finishes first opens the
            // page, and the other sees it showing and returns.
            FundHttpManager.getInstance().getTradeApi2().fetchFundDetail(tempCode, subscriber);
            // Posted on the main looper, so the fallback check and open run on the UI thread
            // whichever thread called this.
            new Handler(Looper.getMainLooper()).postDelayed(run, 350);

        }
    }

    /**
     * Same cache-then-fetch-or-delay flow as openFundDetailPage, but with PeDetailRsp data fetched
     * through the private fund detail API.
     */
    private void openPeDetailPage(final WindowController w, final int pageId, final Bundle data, final boolean isNeedHandleCurrentRoute) {
        String tempCode = data.getString("key_fd_code");
        if (TextUtils.isEmpty(tempCode)) {
            tempCode = data.getString("id");
        }
        final String fundCode = tempCode;
        PeDetailRsp fundDetail = (PeDetailRsp) CacheManager.getInstance(w.getHostActivity().getApplicationContext()).get("key_detail_page_cache_" + fundCode, PeDetailRsp.class);
        if (fundDetail != null) {
            data.putParcelable("key_data", fundDetail);
            getInstance().openPageWithFlag(w, pageId, data, isNeedHandleCurrentRoute);
        } else {
            Runnable run = new Runnable() {

                @Override
                public void run() {
                    boolean fundPageShowing = ServiceRegistry.getInstance().getQuotationService().isShowingFundDetail(w, fundCode);
                    if (fundPageShowing) {
                        return;
                    }
                    RouteManager.getInstance().openPageWithFlag(w, pageId, data, isNeedHandleCurrentRoute);
                }
            };
            HttpSubscriber<PeDetailRsp> subscriber = new HttpSubscriber<PeDetailRsp>() {
                @Override
                public void onNext(PeDetailRsp peDetailRsp) {
                    onDetail(peDetailRsp);
                }

                // Unsubscribes once the stream completes, after onNext has already cached and
                // possibly opened the page.
                @Override
                public void onCompleted() {
                    unsubscribe();
                }

                public void onDetail(PeDetailRsp fundDetail) {
                    CacheManager.getInstance(w.getHostActivity().getApplicationContext()).put("key_detail_page_cache_" + fundCode, fundDetail);
                    if (ServiceRegistry.getInstance().getQuotationService().isShowingFundDetail(w, fundCode)) {
                        return;
                    }
                    data.putParcelable("key_data", fundDetail);
                    RouteManager.getInstance().openPageWithFlag(w, pageId, data, isNeedHandleCurrentRoute);

                }

            };
            FundHttpManager.getInstance().getFundApi().getPrivateFundDetail(tempCode, subscriber);
            new Handler(Looper.getMainLooper()).postDelayed(run, 350);

        }
    }

    /**
     * Same flow and API as openPeDetailPage; only the page id from the route table differs.
     */
    private void openPeRatioPage(final WindowController w, final int pageId, final Bundle data, final boolean isNeedHandleCurrentRoute) {
        String tempCode = data.getString("key_fd_code");
        if (TextUtils.isEmpty(tempCode)) {
            tempCode = data.getString("id");
        }
        final String fundCode = tempCode;
        PeDetailRsp fundDetail = (PeDetailRsp) CacheManager.getInstance(w.getHostActivity().getApplicationContext()).get("key_detail_page_cache_" + fundCode, PeDetailRsp.class);
        if (fundDetail != null) {
            data.putParcelable("key_data", fundDetail);
            getInstance().openPageWithFlag(w, pageId, data, isNeedHandleCurrentRoute);
        } else {
            Runnable run = new Runnable() {

                @Override
                public void run() {
                    boolean fundPageShowing = ServiceRegistry.getInstance().getQuotationService().isShowingFundDetail(w, fundCode);
                    if (fundPageShowing) {
                        return;
                    }
                    RouteManager.getInstance().openPageWithFlag(w, pageId, data, isNeedHandleCurrentRoute);
                }
            };
            HttpSubscriber<PeDetailRsp> subscriber = new HttpSubscriber<PeDetailRsp>() {
                @Override
                public void onNext(PeDetailRsp peDetailRsp) {
                    onDetail(peDetailRsp);
                }

                @Override
                public void onCompleted() {
                    unsubscribe();
                }

                public void onDetail(PeDetailRsp fundDetail) {
                    CacheManager.getInstance(w.getHostActivity().getApplicationContext()).put("key_detail_page_cache_" + fundCode, fundDetail);
                    if (ServiceRegistry.getInstance().getQuotationService().isShowingFundDetail(w, fundCode)) {
                        return;
                    }
                    data.putParcelable("key_data", fundDetail);
                    RouteManager.getInstance().openPageWithFlag(w, pageId, data, isNeedHandleCurrentRoute);

                }

            };
            FundHttpManager.getInstance().getFundApi().getPrivateFundDetail(tempCode, subscriber);
            new Handler(Looper.getMainLooper()).postDelayed(run, 350);

        }
    }

    /**
     * Variant of openUrl for URLs handed over without a listener. It rewrites only the fund
     * scheme, routes through the online map, and otherwise handles three fixed paths, returning
     * false for the rest.
     */
    public boolean handleRouteUrl(WindowController w, String url) {
        if (TextUtils.isEmpty(url) || w == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (handleSpecialScheme(w, url)) {
            return true;
        }
        if (fundScheme.equals(scheme)) {
            url = url.replace(fundScheme + "://", baseUrl + "/");
            uri = Uri.parse(url);
        }
        if (fundHost.equals(uri.getHost()) || appHost.equals(uri.getHost())) {
            Bundle bundle = new Bundle();
            if (routeByOnlineMap(w, url, bundle, null, true)) {
                Logger.info("handle by route");
                return true;
            }
            // URLs on a known host that the route table did not handle still get their cookies set
            // through the plugin before path matching.
            reportFundUrl(url);
            String path = FundUrlUtils.getPath(url);
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            if (path.startsWith("/safe/index.html")) {
                openUrlSimple(w, "https://funds.example/app/safe/index.html");
                return true;
            } else if (path.startsWith("/risktest/index.html")) {
                openUrlSimple(w, "file:///android_asset/h5/risktest/index.html");
                return true;
            } else if (path.startsWith("/onlineHelper")) {
                if (fundProvider != null) {
                    fundProvider.initialize();
                }
                return true;
            }
        }
        return false;
    }


    /**
     * Looks the plugin up again on each call and stores it in the shared field, so later calls
     * elsewhere also see a plugin registered after startup.
     */
    public void reportFundUrl(String url) {
        fundProvider = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
        if (fundProvider != null) {
            fundProvider.setCookies(url);
        }
    }


    /**
     * Main URL dispatcher. The order is: special schemes, scheme rewriting, info URLs, the online
     * route map and fixed paths for known hosts, interceptors, community links, then an H5 web
     * view as the default.
     */
    @Override
    public boolean openUrl(final WindowController w, String url, Bundle data, final FunctionPage.ResultListener listener, boolean isNeedHandleCurrentRoute) {
        if (FundStringUtil.isEmpty(url)) {
            return false;
        }
        url = url.trim();
        Logger.info("handleJsUrl: " + url);

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String path = uri.getPath();

        // Option flags such as key_animation and key_as_webview_ad are read from this bundle
        // later, so a null caller bundle means all defaults.
        Bundle result;
        if (data == null) {
            result = new Bundle();
        } else {
            result = data;
        }

        if (TextUtils.isEmpty(url) || w == null) {
            return false;
        }

        // Special schemes are checked before any rewrite, so tel:, mailto:, intent: and PDF links
        // never reach the route table.
        if (handleSpecialScheme(w, url)) {
            return true;
        }

        if (fundScheme.equals(scheme)) {
            url = url.replace(fundScheme + "://", baseUrl + "/");
            uri = Uri.parse(url);
        } else if (appScheme.equals(scheme)) {
            url = url.replace(appScheme + "://", baseUrl + "/");
            uri = Uri.parse(url);
        }

        // Info URLs are checked after rewriting, so a custom-scheme info link also reaches stock
        // routing.
        if (FundUrlUtils.isInfoUrl(url)) {
            return openStockUrlInWindow(w, url);
        }

        // The fund host must match exactly, while the app host is compared without case.
        if (fundHost.equals(uri.getHost())
                || appHost.equalsIgnoreCase(uri.getHost())) {
            if (routeByOnlineMap(w, url, result, listener, isNeedHandleCurrentRoute)) {
                return true;
            }
            if (FundStringUtil.isEmpty(path)) {
                Logger.error("route url path should not be null");
                return false;
            }
            // 在路由表中没有处理的话  这里就只处理部分
            if (path.startsWith("/safe/index.html")) {
                openUrlSimple(w, "https://funds.example/app/safe/index.html");
                return true;
            } else if (path.startsWith("/risktest/index.html")) {
                openUrlSimple(w, "file:///android_asset/h5/risktest/index.html");
                return true;
            } else if (path.startsWith("/onlineHelper")) {
                if (fundProvider != null) {
                    fundProvider.initialize();
                }
                return true;
            }
        }

        // 交给外部的拦截器去处理
        for (PageRouter pageRouter : interceptors) {
            try {
                if (pageRouter.interceptUrl(url)
                        && pageRouter.openUrl(w, url, result, listener, isNeedHandleCurrentRoute)) {
                    return true;
                }
            }
            catch (Exception e) {
                Logger.error(e.toString());
                e.printStackTrace();
            }
        }

        // The plugin is looked up fresh here, and it handles only URLs recognised as community
        // links; a false from handleScheme falls through to the web view.
        AppService client = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
        if (FundUrlUtils.isCommunityLink(url)
                && client != null
                && client.handleScheme(url,
                w.getHostActivity())) {
            return true;
        }

        // 默认使用h5页面 进行跳转
        url = H5ModuleUpdater.getInstance().rewriteUrl(w.getHostActivity(), url);

        // Cookies are set only when the rewritten URL's root domain is one of the two known hosts,
        // so outside sites get none.
        if (fundHost.equalsIgnoreCase(UrlUtils.getRootDomain(url)) || appHost.equalsIgnoreCase(UrlUtils.getRootDomain(url))) {
            if (fundProvider != null) {
                fundProvider.setCookies(url);
            }
        }
        // key_need_title_bar is written twice; the later put wins, so it ends up as the caller's
        // value, defaulting to true.
        Bundle bundle = new Bundle();
        bundle.putString("key_open_url", url);
        bundle.putBoolean("key_need_title_bar", true);
        bundle.putBoolean("key_immediate", result.getBoolean("key_immediate", false));
        bundle.putBoolean("key_bg_transparent", result.getBoolean("key_bg_transparent", false));
        bundle.putBoolean("key_need_title_bar", result.getBoolean("key_need_title_bar", true));

        // Ad pages always open without animation. Other pages animate unless key_animation is
        // false, and get 0 as the last argument when a transparent background is requested,
        // otherwise 8.
        if (result.getBoolean("key_as_webview_ad", false)) {
            w.showNext(new ADWebviewPage(w, bundle), false, 0);
        } else {
            w.showNext(new WebviewPage(w, bundle), result.getBoolean("key_animation", true),
                    result.getBoolean("key_bg_transparent", false) ? 0 : 8);
        }
        return false;
    }

    /**
     * The int is boxed for openPage, and a null bundle is passed, so this too opens only through
     * an interceptor.
     */
    public boolean openPageSimple(WindowController w, int pageId) {
        return openPage(w, pageId, null);
    }
}
