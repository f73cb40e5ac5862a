/*
 * Builds web addresses for product pages on one fixed fund site, sorts links by host and path, and
 * turns an in-app link into a route id plus a Bundle of arguments. Every method is static and the
 * class keeps no state. Host and path checks go through getHost and getPath, which rely on
 * UrlUtils, and the link tests turn any exception into false. resolveRoute asks RouteManager for a
 * route matching the path, then merges route parameters, query parameters and the raw link into
 * one Bundle.
 */
package com.sollenex.fund.commonlib.fundutils;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.logging.core.Logger;
import com.sollenex.android.common.format.StringFormatter;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.appconf.RouteTable;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.UrlUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FundUrlUtils {
    public static String getHost(String url) {
        return UrlUtils.getRootDomain(url);
    }

    public static String buildH5Url(String productType, String productId) {
        if (TextUtils.isEmpty(productType)) {
            productType = ProductTypeManager.getProductType(productId);
        }
        switch (productType) {
            case "fund":
                return buildFundUrl(productId);
            case "xjb":
                return buildFundUrl(productId);
            case "licai":
                return buildBamUrl(productId);
            case "plan":
                return buildPlanUrl(productId);
            case "mf":
                return buildMfUrl(productId);
            case "fiscal":
                return buildFiscalUrl(productId);
            default:
                return null;

        }
    }

    /**
     * Same as resolveRoute, but with a fresh Bundle.
     */
    public static Pair<Integer, Bundle> parseRoute(String url) {
        return resolveRoute(url, null);
    }

    /**
     * Fills the caller's Bundle in place and returns it with the route id. Returns null when the
     * url does not parse, no route matches, or the matched route has id 0.
     */
    public static Pair<Integer, Bundle> resolveRoute(String url, Bundle bundle) {
        if (bundle == null) {
            Logger.log("deal with empty bundle");
            bundle = new Bundle();
        }
        URL urlObj;
        try {
            // The string is parsed as is, so encoded "?", "/" or "&" stay inside their values.
            urlObj = new URL(url);
            Logger.log("route url=" + urlObj);
        } catch (MalformedURLException e) {
            Logger.logError(e);
            return null;
        }
        // Only the decoded path picks the route, so host and query play no part in the match.
        // URLDecoder also turns '+' into a space before matching.
        String path = URLDecoder.decode(urlObj.getPath());

        Pair<RouteTable.Route, List<Map<String, String>>> target = RouteManager.getInstance().matchRoute(path);


        // A route with id 0 counts as no match.
        if (target != null && target.first.id != 0) {
            // Values captured from the path go in first.
            if (target.second != null) {
                for (Map<String, String> params : target.second) {
                    for (Map.Entry<String, String> header : params.entrySet()) {
                        bundle.putString(header.getKey(), header.getValue());
                    }
                }
            }

            // Query values are written after the route values, so a query key with the same name
            // replaces the path value. A parse failure is only logged, and the route is still
            // returned with whatever was already added.
            try {
                Map<String, String> query = FundStringUtil.parseQuery(urlObj);
                for (Map.Entry<String, String> entry : query.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
            // The original link is written last, so it wins over any parameter that is also named
            // key_open_url.
            bundle.putString("key_open_url", url);
            return new Pair<>(target.first.id, bundle);
        }
        return null;
    }

    public static String buildTopicUrl(String url) {
        return String.format("%s/topic/%s", "https://funds.example", url);
    }

    public static String buildFundUrl(String url) {
        return String.format("%s/fund/%s", "https://funds.example", url);
    }

    public static String buildPlanUrl(String url) {
        return String.format("%s/plan/%s", "https://funds.example", url);
    }


    public static String buildMfUrl(String url) {
        return String.format("%s/mf/%s", "https://funds.example", url);
    }

    public static String buildBamUrl(String url) {
        return String.format("%s/bam/%s", "https://funds.example", url);
    }

    public static String buildStatusUrl(String url) {
        return String.format("%s/status/%s", "https://funds.example", url);
    }


    public static String buildProfileUrl(String url) {
        return String.format("%s/profile/%s", "https://funds.example", url);
    }

    public static String buildFiscalUrl(String url) {
        return String.format("%s/fiscal/%s", "https://funds.example", url);
    }

    public static String buildLicaiUrl(String url) {
        return String.format("%s/licai/%s", "https://funds.example", url);
    }

    public static String buildPfUrl(String url) {
        return String.format("%s/pf/%s", "https://funds.example", url);
    }

    public static String buildPbfUrl(String url) {
        return String.format("%s/pbf/%s", "https://funds.example", url);
    }

    /**
     * Takes no id and returns the site root plus "/xjb".
     */
    public static String buildXjbUrl() {
        return String.format("%s/xjb", "https://funds.example");
    }

    /**
     * 将url解析出来的状态ID，转换圈子内部的URL
     */
    public static String buildStatusUrlFromLastSegment(String url) {
        return buildStatusUrl(url.split("/")[url.split("/").length - 1]);
    }

    public static String getPath(String url) {
        // The leading '/' lets the path patterns below anchor on it.
        return "/" + UrlUtils.getHostPathSegment(url);
    }

    /**
     * 去掉url后面的查询参数
     */
    public static String stripQuery(String url) {
        String lowerUrl = url.trim();
        String[] parts = lowerUrl.split("[?]"); //"?"字符为正则表达式的保留字符，需要在"?"前面加"\"进行转义
        // The trimmed text before '?' is returned only when split yields more than one piece. With
        // no '?', or a '?' only at the end (split drops the empty trailing piece), the original
        // untrimmed url comes back. Example: " x/a?b=1 " gives "x/a".
        if (lowerUrl.length() > 0 && (parts.length > 1 && parts[0] != null)) {
            return parts[0];
        }
        return url;
    }

    /**
     * Any exception from host or path parsing is swallowed and reported as false.
     */
    public static boolean isCommunityStatusUrl(String url) {
        try {
            String host = getHost(url);
            String path = getPath(url);
            if ((StringFormatter.isEmpty(host)) || (StringFormatter.isEmpty(path))) {
                return false;
            }

            // matches needs the whole path to be two runs of digits: "/123/456" passes, while
            // "/123" and "/123/abc" do not.
            if ((host.equalsIgnoreCase("community-site.example")) && (path.matches("/[0-9]{1,}/[0-9]{1,}"))) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    public static boolean isCommunityStockUrl(String url) {
        try {
            String host = getHost(url);
            String path = getPath(url);
            if ((StringFormatter.isEmpty(host)) || (StringFormatter.isEmpty(path))) {
                return false;
            }

            // The '/' after "S" is optional, so both "/S/SH600000" and "/SH600000" pass. Any
            // whitespace after them fails.
            if ((host.equalsIgnoreCase("community-site.example")) && (path.matches("^/S/?\\S+$"))) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * True if any one of the status, stock or profile checks passes, tried in that order.
     */
    public static boolean isCommunityLink(String url) {
        return (isCommunityStatusUrl(url))//状态
                || (isCommunityStockUrl(url))//股票
                || (isProfileUrl(url))//用户
                ;
    }

    public static boolean isProfileUrl(String url) {
        try {
            String host = getHost(url);
            String path = getPath(url);
            if ((StringFormatter.isEmpty(host)) || (StringFormatter.isEmpty(path))) {
                return false;
            }

            // The fund host needs a path starting with "/profile" and the community host one
            // starting with "/u". Because matches covers the whole string, a path with a space in
            // it fails.
            if ((host.equalsIgnoreCase(RouteManager.fundHost)) && (path.matches("^/profile/?\\S+"))) {
                return true;
            }

            if ((host.equalsIgnoreCase("community-site.example")) && (path.matches("^/u/?\\S+"))) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    public static boolean isInfoUrl(String url) {
        try {
            String host = getHost(url);
            String path = getPath(url);
            // Query parameters are read before the empty host or path check, so a parse exception
            // here also ends in false.
            Map<String, String> params = UrlUtils.parseQueryParams(url);
            if ((StringFormatter.isEmpty(host)) || (StringFormatter.isEmpty(path))) {
                return false;
            }
            // When the exchange parameter is F or DJ, the answer is decided here: one of the two
            // community hosts plus exactly "/ads/redirect", ignoring case. The /info rule is not
            // tried.
            if (params != null && isFundExchange(params.get("exchange"))) {
                return (host.equalsIgnoreCase("portal.community-site.example")
                        || host.equalsIgnoreCase("community-site.example"))
                        && (path.equalsIgnoreCase("/ads/redirect"));
            }

            // Otherwise the fund or app host needs a path that starts with "/info" and is followed
            // by at least one non-space character.
            if ((host.equalsIgnoreCase(RouteManager.fundHost)
                    || host.equalsIgnoreCase(RouteManager.appHost))
                    && (path.matches("^/info/?\\S+"))) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    private static boolean isFundExchange(String exchange) {
        if (FundStringUtil.isEmpty(exchange)) {
            return false;
        }
        // Compared ignoring case, so "f" and "Dj" are also accepted.
        return exchange.equalsIgnoreCase("F") || exchange.equalsIgnoreCase("DJ");
    }

    /**
     * 解析成统一的基金代码，如：0001XX、1234DJ
     *
     * @param fundCodeInternal 后台API返回的
     * @param exchange         API返回的
     */
    public static String resolveFundCode(String fundCodeInternal, String exchange) {
        String fundCode = fundCodeInternal;
        if (TextUtils.isEmpty(fundCodeInternal)) {
            return fundCode;
        }

        // An exchange of "f" or null strips flags through ProductTypeManager, and "dj" goes
        // through getPlanName. Any other exchange leaves the code unchanged, and a null or empty
        // code is returned as given.
        if (exchange != null && exchange.equalsIgnoreCase("f")) {
            fundCode = ProductTypeManager.stripFundFlags(fundCodeInternal);
        } else if (exchange != null && exchange.equalsIgnoreCase("dj")) {
            fundCode = ProductTypeManager.getPlanName(fundCodeInternal);
        } else if (exchange == null) {
            fundCode = ProductTypeManager.stripFundFlags(fundCodeInternal);
        }
        return fundCode;
    }

    /**
     * 从url路径的后段获取基金代码
     */
    public static String getFundCodeFromUrl(String url) {
        // The lookbehind needs a '/' right before exactly six digits at the end of the path.
        // "/fund/000001" gives "000001", while "/fund/1000001" and "/fund/000001/x" find nothing.
        Pattern p = Pattern.compile("(?<=\\/)[0-9]{6}$");
        String path = getPath(url);
        Matcher m = p.matcher(path);
        if (m.find()) {
            String fundCodeTemp = m.group(0);
            return fundCodeTemp;
        }
        // Returns an empty string, not null, when nothing matches.
        return "";
    }

}
