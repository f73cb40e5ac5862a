/*
 * Maps a link string to a screen: openLink first tries routeNative, which cuts the path out of the
 * url and picks a native page by file extension, then by allowed host, then by a fixed sequence of
 * path patterns, opening it through DefaultUrlOpener, TradeNavigator or a plugin. When routeNative
 * answers false, because nothing matched, the input was blank or a step threw, openH5OrBrowser
 * shows the link in an in-app H5 page. For one redirect prefix it adds a did parameter first, and
 * with fallback on it prefixes outside links with mpPrefix. parseQuery and lastPathSegment are the
 * string helpers that pull out ids, symbols and query values.
 */
package com.sollenex.xueying.trade.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.rensara.framework.AppContext;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.DefaultUrlOpener;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.gear.common.HostUrls;
import com.sollenex.gear.common.js.H5ModuleManager;
import com.sollenex.temp.stock.StockQuoteV4;
import com.sollenex.xueying.trade.TradePage;
import com.sollenex.xueying.trade.TradeNavigator;
import com.sollenex.xueying.trade.h5.H5Activity;
import com.sollenex.xueying.trade.h5.TradeH5Launcher;

import java.util.HashMap;
import java.util.Map;

/*
 * 路由
 */
public class UrlRouter {

    // 站外链接的 mp 前缀
    public static final String mpPrefix = HostUrls.buildMainSiteUrl("/mp/");


    /*
     * 统一打开页面的接口
     */
    public static void openLink(String url, Context context) {
        // Always passes needFallback true, so links outside the allowed hosts and fund sites are
        // opened in their mpPrefix form.
        openLinkWithFallback(url, context, true);
    }

    /**
     * Returns true whether or not a native route matched; the H5 path is taken only after
     * routeNative answers false.
     */
    public static boolean openLinkWithFallback(String url, Context context, boolean needFallback) {
        if (routeNative(url, context)) {
            return true;
        }

        openH5OrBrowser(url, context, needFallback);
        return true;
    }

    public static boolean routeNative(String url, Context context) {
        try {
            // Null, empty and whitespace-only urls are never routed natively.
            if (TextUtils.isEmpty(url) || url.trim().length() == 0) {
                return false;
            } else {
                // The query is dropped first, so parameters such as ?file=a.pdf cannot affect the
                // extension and pattern tests below.
                String baseUrl = url.split("\\?")[0];
                int start = baseUrl.indexOf('/', 8);
                String path = baseUrl.substring(start);
                // For example, path /S/ABC/LHB gives segment LHB, and path /123/456 gives 456.
                String segment = UrlRouter.lastPathSegment(path);
                // File links are tested before the host check, so a pdf or image on any host opens
                // in the native viewer with the full url, query included.
                if (path.matches("^.*?\\.(pdf|PDF)$")) { // 打开pdf
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_string_url", url);
                    DefaultUrlOpener.INSTANCE.open(context, "/pdf_page", bundle);
                    return true;
                } else if (path.matches("^.*?\\.(jpg|jpeg|png|JPG|JPEG|PNG)$")) { // 打开图片
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_current_url", url);
                    DefaultUrlOpener.INSTANCE.open(context, "/image_page", bundle);
                    return true;
                } else {
                    // Any url that is neither on an allowed host nor of the /n/ form skips every
                    // remaining native route and ends up returning false.
                    if (HostUrls.isAllowedHost(url) || url.matches("/n/\\S+")) {
                        Intent intent = buildH5Intent(url, context, false);
                        if (intent != null) {
                            context.startActivity(intent);
                            return true;
                        }

                        if (path.contains("/broker/stockTrade")) {
                            openStockTrade(context, url);
                            return true;
                        }

                        if (path.contains("/broker/tradeHome")) {
                            openMainActivity();
                            return true;
                        }

                        // This path needs the plugin registered as App; when it is absent, false
                        // sends the link to the H5 page instead.
                        if (path.equalsIgnoreCase("/service/customservice")) {
                            TradePage tradePage
                                    = (TradePage) RouterFacade
                                      .INSTANCE
                                      .getPlugin("App");
                            if (tradePage == null) {
                                return false;
                            }
                            tradePage.refreshSession(context);
                            return true;
                        }

                        // 如果是离线模块，则要跳去native H5容器打开
                        if (H5ModuleManager.getInstance().getUpgrader().findProcessor(url) != null) {
                            // This test runs before the post and stock patterns, so a url the
                            // module upgrader has a processor for opens in the H5 container even
                            // if its path would match one of them.
                            openH5(url, context, true);
                            return true;
                        }

                        // Two numeric segments, such as /123/456, open the post with id 456; a
                        // number too large for a long makes parseLong throw, and the catch returns
                        // false.
                        if (path.matches("\\/\\d+\\/\\d+")) { //帖子详情页
                            Bundle bundle = new Bundle();
                            bundle.putLong("extra_long_id", Long.parseLong(segment));
                            DefaultUrlOpener.INSTANCE.open(context, "/status_detail", bundle);
                            return true;
                        } else if (path.matches("^\\/[sS]\\/[^/]+\\/\\d+$")) { //帖子详情页(含有symbol)
                            Bundle bundle = new Bundle();
                            bundle.putLong("extra_long_id", Long.parseLong(segment));
                            DefaultUrlOpener.INSTANCE.open(context, "/status_detail", bundle);
                            return true;
                        } else if (path.matches("^\\/[sS]\\/[pP]\\d+$")) { //资管产品, s/PXXXX
                            Bundle bundle = new Bundle();
                            bundle.putString("extra_string_symbol", segment);
                            DefaultUrlOpener.INSTANCE.open(context, "/private_fund_detail", bundle);
                            return true;
                        } else if (path.matches("^\\/[sS]\\/[^/]+$")) { // 股票 s/XXXX
                            Bundle bundle = new Bundle();
                            bundle.putString("extra_string_symbol", segment);
                            DefaultUrlOpener.INSTANCE.open(context, "/stock_detail", bundle);
                            return true;
                        }
                        // 订单列表
                        else if (path.matches("\\/trade\\/orders")) {
                            // Only a type value is forwarded; parseQuery drops malformed pairs, so
                            // ?type alone or ?type=a=b leaves extra_type unset.
                            Bundle bundle = new Bundle();
                            String[] _url = url.split("\\?");
                            if (_url.length > 1) {
                                String params = _url[1];
                                Map<String, String> queryMap = parseQuery(params);
                                String type = queryMap.containsKey("type") ? queryMap.get("type") : null;
                                if (type != null) {
                                    bundle.putString("extra_type", type);
                                }
                            }
                            DefaultUrlOpener.INSTANCE.open(context, "/trade_orders", bundle);
                            return true;
                        }
                        // 股票财报
                        else if (path.matches("^\\/[sS]\\/[^/]+\\/((ZCFZB)|(GSLRB)|(XJLLB)|(ZYZB))+$")) {
                            Bundle bundle = new Bundle();
                            // split keeps the leading empty string, so for /S/ABC/ZYZB index 2 is
                            // ABC, and the segment ZYZB becomes the report type.
                            bundle.putString("extra_string_symbol", path.split("/")[2]);
                            bundle.putString("extra_string_type", segment);
                            DefaultUrlOpener.INSTANCE.open(context, "/stock_financial_data", bundle);
                            return true;
                        }
                        // 股票龙虎榜
                        else if (path.matches("^\\/[sS]\\/[^/]+\\/(LHB)+$")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("extra_string_symbol", path.split("/")[2]);
                            DefaultUrlOpener.INSTANCE.open(context, "/stock_lhb_data", bundle);
                            return true;
                        }
                        // 股票融资融券
                        else if (path.matches("^\\/[sS]\\/[^/]+\\/(RZRQ)+$")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("extra_string_symbol", path.split("/")[2]);
                            DefaultUrlOpener.INSTANCE.open(context, "/stock_rzrq_data", bundle);
                            return true;
                        }
                        // 两融, 支持美股 港股标的列表
                        else if (path.contains("/stock/margin/list")) {
                            String type = null;
                            // A query parse failure is only logged; type stays null, and the list
                            // then opens for the US area, as it does for any type other than 30.
                            try {
                                Uri uri = Uri.parse(url);
                                type = uri.getQueryParameter("type");
                            } catch (Exception e) {
                                LogManager.INSTANCE.error(e);
                            }
                            String exchangeArea;
                            if (TextUtils.equals(type, "30")) {
                                // 港股
                                exchangeArea = "HK";
                            } else {
                                // 美股
                                exchangeArea = "US";
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("EXTRA_EXCHANGE_AREA", exchangeArea);
                            DefaultUrlOpener.INSTANCE.open(context, "/margin_trading_list", bundle);
                            return true;
                        }
                        // 组合详情
                        else if (path.matches("^\\/[gG]\\/\\S+$")) {
                            Bundle bundle = new Bundle();
                            // The last segment must parse as a long; for /g/ABC parsing throws,
                            // the catch returns false, and the link falls back to the H5 page.
                            bundle.putLong("extra_long_id", Long.parseLong(segment));
                            DefaultUrlOpener.INSTANCE.open(context, "/stock_detail", bundle);
                            return true;
                        } else if (path.contains("/hq")) {   // 行情中心
                            Bundle bundle = new Bundle();
                            bundle.putString("extra_origin_url", url);
                            DefaultUrlOpener.INSTANCE.open(context, "/quote_center", bundle);
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from parsing or opening is printed and turned into a false result, so
            // callers fall through to the H5 page.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Splits on slashes and returns the last piece: /S/ABC and /S/ABC/ both give ABC, because
     * split drops trailing empty strings, while a string with no slash, or just /, gives an empty
     * string.
     */
    public static String lastPathSegment(String url) {
        String path = url;
        String[] segments = path.split("/");
        if (segments.length > 1) {
            return segments[segments.length - 1];
        }
        return "";
    }

    /**
     * Turns a=1&b=2 into {a=1, b=2}: a leading ? is stripped, pieces without exactly one = (such
     * as b, a= or c=1=2) are skipped, a repeated key keeps its last value, and values are not
     * URL-decoded.
     */
    public static Map<String, String> parseQuery(String params) {
        if (params.startsWith("?")) {
            params = params.substring(1);
        }
        String[] querys = params.split("&");

        Map<String, String> queryMap = new HashMap<>();

        for (String query : querys) {
            String[] keyValue = query.split("=");
            if (keyValue.length == 2) {
                queryMap.put(keyValue[0], keyValue[1]);
            }
        }
        return queryMap;
    }

    /**
     * Applies the same host rule as routeNative and builds an H5Activity intent only when isNative
     * is true; for a blank or outside url, a path made only of slashes, or isNative false, it
     * returns null.
     */
    private static Intent buildH5Intent(String url, Context context, boolean isNative) {
        Intent h5Intent = null;
        if (url == null || url.trim().length() == 0) {
            // do nothing
        } else {
            if (HostUrls.isAllowedHost(url) || url.matches("/n/\\S+")) {
                String tempUrl = url.split("\\?")[0];
                int start = tempUrl.indexOf('/', 8);
                // Unlike routeNative, start + 1 drops the leading slash, so the first segment is
                // the first real path piece.
                String path = tempUrl.substring(start + 1);
                String[] segments = path.split("/");
                if (segments.length == 0) {
                    return null;
                }

                if (isNative) {
                    h5Intent = new Intent(context, H5Activity.class);
                    h5Intent.putExtra("extra_url", url);
                    h5Intent.putExtra("extra_is_module", false);
                }
            }
        }
        return h5Intent;
    }

    private static void openMainActivity() {

        Bundle bundle = new Bundle();
        bundle.putInt("extra_notification", 1003);
        // Opens the main screen from the application context rather than the caller's, and passes
        // FLAG_ACTIVITY_CLEAR_TOP, which on Android brings an existing instance forward and closes
        // the activities above it.
        DefaultUrlOpener.INSTANCE.open(AppContext.AppContextHolder, "/main_activity", "", Integer.valueOf(Intent.FLAG_ACTIVITY_CLEAR_TOP), null, bundle);
    }

    /**
     * 路由（非原生），用 H5 打开。若不是站内链接且需要回退，则加mp前缀进行跳转
     */
    protected static void openH5OrBrowser(String url, Context context, boolean fallback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Allowed-host and fund-site links open in the in-app H5 page, and only these can receive
        // the did parameter.
        if (HostUrls.isAllowedHost(url) || isFundSiteUrl(url)) {
            if (url.startsWith("https://fund.broker.example/ads/redirect")) {
                // 追加 did 参数
                String did = String.format("did=%s", FoundationConfig.getInstance().getToken());
                // The separator depends on whether a query is already present: a url with ?a=1
                // gets &did=..., and one without a query gets ?did=....
                if (url.contains("?")) {
                    url = String.format("%s&%s", url, did);
                } else {
                    url = String.format("%s?%s", url, did);
                }
            }
            openH5(url, context, false);
            return;
        }

        if (fallback && !HostUrls.isAllowedHost(url) && !isFundSiteUrl(url)) {
            // Fallback prefixes the whole original url, scheme included, with mpPrefix, so the
            // page is loaded through the main site's /mp/ path.
            url = mpPrefix + url;
        }
        // Without fallback the outside url is opened exactly as given.
        TradeH5Launcher.openPageWithUserAgent(context, url);
    }

    private static void openStockTrade(Context context, String url) {
        // With a symbol query parameter the trade screen opens for that symbol; no query, or a
        // query without symbol, opens the plain trade screen.
        String[] _url = url.split("\\?");
        if (_url.length > 1) {
            //有参数
            String params = _url[1];
            Map<String, String> queryMap = parseQuery(params);
            if (queryMap.containsKey("symbol")) {
                String symbol = queryMap.get("symbol");
                new StockQuoteV4().setSymbol(symbol);
                TradeNavigator.openTradeWithSymbol(context, symbol);
                return;
            } else {
                TradeNavigator.openTrade(context);
            }
        } else {
            TradeNavigator.openTrade(context);
        }
    }

    protected static void openH5(String url, Context context, boolean fallback) {
        // Opens the url in an H5 page using the caller's context.
        TradeH5Launcher.openPageInContext(context, url);
    }

    public static boolean isFundSiteUrl(String url) {
        // Plain, case-sensitive prefix tests on http and https, with and without www, for two fund
        // domains; any other form, such as an uppercase scheme, gives false.
        return url.startsWith("http://fundapp.example") || url.startsWith("http://www.fundapp.example") ||
                url.startsWith("https://fundapp.example") || url.startsWith("https://www.fundapp.example") ||
                url.startsWith("http://fundsite.example") || url.startsWith("http://www.fundsite.example") ||
                url.startsWith("https://fundsite.example") || url.startsWith("https://www.fundsite.example");
    }

}
