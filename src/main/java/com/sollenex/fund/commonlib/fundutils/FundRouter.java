/*
 * Routes users to product pages for a code, choosing the destination by the code's product type.
 * Most entry points read a cached type from ProductTypeManager, build a type-specific URL with
 * FundUrlUtils, add a source query parameter and hand the URL to RouteManager, either inside a
 * WindowController or from a Context. When the cached type is "info", the type is requested from
 * the server through requestProductInfo and stored back into ProductTypeManager, and routing
 * continues in the HTTP callback, so those calls finish asynchronously. Inbox messages and a few
 * fixed pages are opened as numbered RouteManager pages, with Bundles filled using the key
 * constants below.
 */
package com.sollenex.fund.commonlib.fundutils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.sollenex.fund.commonlib.XQFundActivity;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.InnerMsg;
import com.sollenex.fund.commonlib.model.appconf.ProductInfo;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.FundToast;
import com.sollenex.fund.djbasiclib.utils.DialogUtils;

/**
 * Only static helpers and static final constants, so the class keeps no state of its own; the
 * product type cache it reads and writes lives in ProductTypeManager.
 */
public class FundRouter {

    /**
     * Bundle keys written for pages opened through RouteManager. The code and type keys are shared
     * by several methods, so renaming one changes what every receiving page gets.
     */
    private static final String keyFdCode = "key_code";
    private static final String keyFdName = "key_fd_name";

    private static final String keyType = "key_type";
    /**
     * Holds the InnerMsg parcelable passed to the message pages.
     */
    private static final String keyData = "key_data";

    /**
     * Type strings matched against ProductTypeManager lookups and the server's info.type. A switch
     * on String is exact and case-sensitive, so these values must match those sources character
     * for character.
     */
    private static final String PRODUCT_FUND = "fund";//基金产品
    private static final String PRODUCT_PLAN = "plan";//计划产品
    private static final String PRODUCT_COMBOX = "xjb";
    private static final String PRODUCT_LICAI = "licai";
    private static final String PRODUCT_MF = "mf";
    private static final String PRODUCT_FD = "fiscal";
    private static final String PRODUCT_PE = "pf";
    private static final String PRODUCT_PBF = "pbf";

    /**
     * An empty type falls back to ProductTypeManager.getProductType for the code. Only the fund
     * and plan types open page 91, with code, name and type in the bundle. Any other type builds
     * the bundle and opens nothing.
     */
    public static void openFdNameWindow(WindowController controller, String type, String fdCode, String fdName) {
        if (TextUtils.isEmpty(type))
            type = ProductTypeManager.getProductType(fdCode);

        Bundle bundle = new Bundle();
        bundle.putString(keyFdCode, fdCode);
        bundle.putString(keyFdName, fdName);
        switch (type) {
            case FundRouter.PRODUCT_FUND:
                bundle.putString(keyType, FundRouter.PRODUCT_FUND);
                RouteManager.getInstance().openPage(controller, 91, bundle);
                break;
            case FundRouter.PRODUCT_PLAN:
                bundle.putString(keyType, FundRouter.PRODUCT_PLAN);
                RouteManager.getInstance().openPage(controller, 91, bundle);
                break;
        }

    }

    /**
     * An empty code is logged and reported as false without routing. Otherwise the mf URL gets a
     * source query parameter, and the result is whatever routeUrl reports.
     */
    public static boolean routeByMfCode(WindowController controller, String mfCode, String src) {
        if (TextUtils.isEmpty(mfCode)) {
            Logger.d("fdCode is null");
            return false;
        }
        String url = FundUrlUtils.buildMfUrl(mfCode);
        url = FundStringUtil.appendQueryParam(url, "source", src);
        return routeUrl(controller, url);
    }

    /**
     * Convenience form that passes an empty source and drops the boolean result.
     */
    public static void routeFundCode(WindowController controller, String fdCode) {
        routeByFundCode(controller, fdCode, "");
    }

    /**
     * Same guard and flow as routeByMfCode, using the fund URL.
     */
    public static boolean routeByFundCode(WindowController controller, String fdCode, String src) {
        if (TextUtils.isEmpty(fdCode)) {
            Logger.d("fdCode is null");
            return false;
        }
        String url = FundUrlUtils.buildFundUrl(fdCode);
        url = FundStringUtil.appendQueryParam(url, "source", src);

        return routeUrl(controller, url);
    }

    /**
     * Convenience form for plans that passes an empty source and discards the result.
     */
    public static void routePlanCode(WindowController controller, String planId) {
        routeByPlanCode(controller, planId, "");
    }

    /**
     * Same guard and flow as routeByMfCode, using the plan URL.
     */
    public static boolean routeByPlanCode(WindowController controller, String planId, String src) {
        if (TextUtils.isEmpty(planId)) {
            Logger.d("plan id is null");
            return false;
        }
        String url = FundUrlUtils.buildPlanUrl(planId);
        url = FundStringUtil.appendQueryParam(url, "source", src);

        return routeUrl(controller, url);
    }

    /**
     * A null bundle is replaced with a new one. A non-null bundle is changed in place, so the
     * caller's bundle keeps the source value, and any earlier source entry is overwritten before
     * page 219 opens.
     */
    public static boolean openSourcedPage(WindowController controller, Bundle bundle, String source) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("source", source);
        return RouteManager.getInstance().openPage(controller, 219, bundle);
    }

    /**
     * Same handling as openSourcedPage, but the bundle goes to page 27.
     */
    public static boolean openBundleWindow(WindowController controller, Bundle bundle, String source) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("source", source);
        return RouteManager.getInstance().openPage(controller, 27, bundle);
    }

    /**
     * Same as routeWithSource with an empty source.
     */
    public static boolean routeByInnerCode(WindowController controller, String pCode, String innerCode) {
        return routeWithSource(controller, pCode, innerCode, "");
    }

    /**
     * 按产品类型路由，返回是否已处理
     */
    public static boolean routeWithSource(final WindowController controller, String pCode, final String innerCode, final String src) {
        // The cached type picks the route. For example, a cached "plan" for a code routes the plan
        // URL with src. "xjb" ignores the code and opens the bundle window.
        final String type = ProductTypeManager.getProductTypeOrDefault(innerCode);
        Logger.log("type = " + type);
        switch (type) {
            case FundRouter.PRODUCT_FUND:
                return routeByFundCode(controller, innerCode, src);
            case FundRouter.PRODUCT_PLAN:
                return routeByPlanCode(controller, innerCode, src);
            case FundRouter.PRODUCT_LICAI:
                return routeByLicaiCode(controller, innerCode, src);
            case FundRouter.PRODUCT_COMBOX:
                return openBundleWindow(controller, null, src);
            case FundRouter.PRODUCT_MF:
                return routeByMfCode(controller, innerCode, src);
            case FundRouter.PRODUCT_FD:
                return routeByFdCode(controller, innerCode, src);
            case FundRouter.PRODUCT_PE:
                return routeByPeCode(controller, innerCode, src);
            case FundRouter.PRODUCT_PBF:
                return routeByZgCode(controller, innerCode, src);
            // True is returned before the request completes, so the caller treats the code as
            // handled even if the fetch later falls back to the fund page.
            case "info":
                // 类型未知，先请求产品信息再路由
                fetchAndRoute(controller, innerCode, src);
                return true;
            // Unrecognised types are reported as unhandled, so the caller can apply its own
            // fallback.
            default:
                return false;
        }
    }

    /**
     * Asks the server for the product's type and routes in the window once it answers. Both onNext
     * and onHttpError end in a route, and a network error or an incomplete reply opens the fund
     * page. The method itself returns before any page opens.
     */
    private static void fetchAndRoute(final WindowController controller, final String fdCode, final String src) {
        final HttpSubscriber<ProductInfo.Info> subscriber = new HttpSubscriber<ProductInfo.Info>() {

            @Override
            public void onNext(ProductInfo.Info info) {
                handleProductInfo(info);
            }

            @Override
            public void onHttpError(VolleyError e) {
                routeByFundCode(controller, fdCode, src);

            }

            public void handleProductInfo(ProductInfo.Info info) {
                // Both fields are required: the type selects the route and the code is the cache
                // key.
                if (info == null || FundStringUtil.isEmpty(info.code) || FundStringUtil.isEmpty(info.type)) {
                    routeByFundCode(controller, fdCode, src);
                    return;
                }

                // Stores the type under the code from the reply, not under the requested fdCode.
                // Routing below still uses fdCode, so the two must be equal for this entry to
                // serve later lookups of fdCode.
                ProductTypeManager.putProductType(info.code, info.type);

                switch (info.type) {
                    case FundRouter.PRODUCT_FUND:
                        routeByFundCode(controller, fdCode, src);
                        break;
                    case FundRouter.PRODUCT_PLAN:
                        routeByPlanCode(controller, fdCode, src);
                        break;
                    case FundRouter.PRODUCT_LICAI:
                        routeByLicaiCode(controller, fdCode, src);
                        break;
                    case FundRouter.PRODUCT_COMBOX:
                        openBundleWindow(controller, null, src);
                        break;
                    case FundRouter.PRODUCT_MF:
                        routeByMfCode(controller, fdCode, src);
                        break;
                    case FundRouter.PRODUCT_FD:
                        routeByFdCode(controller, fdCode, src);
                        break;
                    case FundRouter.PRODUCT_PE:
                        routeByPeCode(controller, fdCode, src);
                        break;
                    case FundRouter.PRODUCT_PBF:
                        routeByZgCode(controller, fdCode, src);
                        break;
                    // Types not listed here open the fund page.
                    default:
                        routeByFundCode(controller, fdCode, src);
                        break;
                }

            }
        };
        // Sends the request. All further routing happens in the subscriber above.
        FundHttpManager.getInstance().getTradeApi2().requestProductInfo(fdCode, subscriber);
    }

    /**
     * In the dialog fetch, onLoading(false) is sent when the request starts or fails, and
     * onLoading(true) is sent once a reply arrives. The cached-type branches of
     * routeByTypeWithLoading call it with true right after opening the URL.
     */
    public interface LoadingCallback {
        void onLoading(boolean isFinish);
    }

    /**
     * Passes an empty source. The callback must be non-null, because the cached-type branches call
     * it without a null check.
     */
    public static void routeByTypeWithCallback(Context mContext, String fdCode, LoadingCallback callback) {
        routeByTypeWithLoading(mContext, fdCode, "", callback);
    }

    /**
     * Context-based counterpart of routeWithSource. The URLs built here carry no source parameter,
     * and src only reaches the info fetch. Types outside these cases return false.
     */
    public static boolean routeByType(Context thisContext, String fdCode, String src) {

        String pcode = ProductTypeManager.getProductTypeOrDefault(fdCode);
        switch (pcode) {
            case PRODUCT_FUND:
                return RouteManager.getInstance().openUrlFromContext(thisContext, FundUrlUtils.buildFundUrl(fdCode));
            case PRODUCT_PLAN:
                return RouteManager.getInstance().openUrlFromContext(thisContext, FundUrlUtils.buildPlanUrl(fdCode));
            case PRODUCT_LICAI:
                return RouteManager.getInstance().openUrlFromContext(thisContext, FundUrlUtils.buildLicaiUrl(fdCode));
            case PRODUCT_COMBOX:
                return RouteManager.getInstance().openUrlFromContext(thisContext, FundUrlUtils.buildXjbUrl());
            case PRODUCT_MF:
                return RouteManager.getInstance().openUrlFromContext(thisContext, FundUrlUtils.buildMfUrl(fdCode));
            case PRODUCT_FD:
                return RouteManager.getInstance().openUrlFromContext(thisContext, FundUrlUtils.buildFiscalUrl(fdCode));
            case PRODUCT_PE:
                return RouteManager.getInstance().openUrlFromContext(thisContext, FundUrlUtils.buildPfUrl(fdCode));
            // Returns true at once. The fetch shows a progress dialog and routes later, with no
            // loading callback.
            case "info":
                fetchInfoAndRoute(thisContext, fdCode, src);
                return true;
            default:
                return false;
        }
    }

    /**
     * Like routeByType, but it reports progress. Each cached-type branch opens the URL and then
     * calls onLoading(true) whether or not the open succeeded. The info branch leaves the callback
     * to the fetch. Types outside these cases neither route nor call the callback.
     */
    public static void routeByTypeWithLoading(Context thisContext, String fdCode, String src, LoadingCallback callback) {
        String pcode = ProductTypeManager.getProductTypeOrDefault(fdCode);
        switch (pcode) {
            case PRODUCT_FUND:
                RouteManager.getInstance().openUrlFromContext(thisContext, FundUrlUtils.buildFundUrl(fdCode));
                callback.onLoading(true);
                break;
            case PRODUCT_PLAN:
                RouteManager.getInstance().openUrlFromContext(thisContext, FundUrlUtils.buildPlanUrl(fdCode));
                callback.onLoading(true);
                break;
            case PRODUCT_LICAI:
                RouteManager.getInstance().openUrlFromContext(thisContext, FundUrlUtils.buildLicaiUrl(fdCode));
                callback.onLoading(true);
                break;
            case PRODUCT_COMBOX:
                RouteManager.getInstance().openUrlFromContext(thisContext, FundUrlUtils.buildXjbUrl());
                callback.onLoading(true);
                break;
            case PRODUCT_MF:
                RouteManager.getInstance().openUrlFromContext(thisContext, FundUrlUtils.buildMfUrl(fdCode));
                callback.onLoading(true);
                break;
            case PRODUCT_FD:
                RouteManager.getInstance().openUrlFromContext(thisContext, FundUrlUtils.buildFiscalUrl(fdCode));
                callback.onLoading(true);
                break;
            case PRODUCT_PE:
                RouteManager.getInstance().openUrlFromContext(thisContext, FundUrlUtils.buildPfUrl(fdCode));
                callback.onLoading(true);
                break;
            case "info":
                fetchInfoAndRouteWithDialog(thisContext, fdCode, src, callback);
                break;
        }
    }

    /**
     * Opens page 60 with the type and code. openTypedWindow writes the same two keys but targets
     * page 62.
     */
    public static void openTypeCodeWindow(WindowController controller, String type, String code) {
        Bundle bundle = new Bundle();
        bundle.putString(keyType, type);
        bundle.putString(keyFdCode, code);
        RouteManager.getInstance().openPage(controller, 60, bundle);
    }

    public static void openTypedWindow(WindowController controller, String type, String code) {
        Bundle bundle = new Bundle();
        bundle.putString(keyFdCode, code);
        bundle.putString(keyType, type);
        RouteManager.getInstance().openPage(controller, 62, bundle);
    }

    /**
     * Plan ids use the type-code page with the type fixed to plan.
     */
    public static void openPlanWindow(WindowController controller, String planId) {
        openTypeCodeWindow(controller, PRODUCT_PLAN, planId);
    }

    /**
     * Fetches with a progress dialog but no loading callback. The null callback is checked before
     * each use.
     */
    private static void fetchInfoAndRoute(final Context context, final String fdCode, final String src) {
        fetchInfoAndRouteWithDialog(context, fdCode, src, null);
    }

    /**
     * Builds the address with buildBamUrl, adds source, and routes in the window.
     */
    public static boolean routeByLicaiCode(WindowController controller, String licaiCode, String src) {
        String url = FundUrlUtils.buildBamUrl(licaiCode);
        url = FundStringUtil.appendQueryParam(url, "source", src);
        return routeUrl(controller, url);
    }

    /**
     * Opens a fixed absolute URL in the window. The result depends only on whether RouteManager
     * can route that URL.
     */
    public static boolean openUserLevel(WindowController controller) {
        String url = "https://danjuanfunds.com/userlevel";
        return routeUrl(controller, url);
    }

    /**
     * Same guard and flow as routeByMfCode, using the fiscal URL. Reached only through the type
     * switches in this class.
     */
    private static boolean routeByFdCode(WindowController controller, String fdCode, String src) {
        if (TextUtils.isEmpty(fdCode)) {
            Logger.d("fdCode is null");
            return false;
        }
        String url = FundUrlUtils.buildFiscalUrl(fdCode);
        url = FundStringUtil.appendQueryParam(url, "source", src);
        return routeUrl(controller, url);
    }

    /**
     * Handles the pbf type with the pbf URL, using the same guard and flow.
     */
    private static boolean routeByZgCode(WindowController controller, String code, String src) {
        if (TextUtils.isEmpty(code)) {
            Logger.d("zgCode is null");
            return false;
        }
        String url = FundUrlUtils.buildPbfUrl(code);
        url = FundStringUtil.appendQueryParam(url, "source", src);
        return routeUrl(controller, url);
    }

    /**
     * Handles the pf type with the pf URL, using the same guard and flow.
     */
    private static boolean routeByPeCode(WindowController controller, String peCode, String src) {
        if (TextUtils.isEmpty(peCode)) {
            Logger.d("peCode is null");
            return false;
        }
        String url = FundUrlUtils.buildPfUrl(peCode);
        url = FundStringUtil.appendQueryParam(url, "source", src);
        return routeUrl(controller, url);
    }

    /**
     * 按消息类型路由
     */
    public static void routeInnerMsg(Context thisContext, InnerMsg innerMsg) {
        // A null message is ignored. ttype values other than trade, maintain and notify open
        // nothing.
        if (innerMsg == null)
            return;
        Bundle bundle = new Bundle();
        bundle.putParcelable(keyData, innerMsg);
        switch (innerMsg.ttype) {
            case "trade":
                // innerMsg.url fills the orderid parameter, and both values are joined into the
                // asset URL without URL encoding.
                String url = "file:///android_asset/djmodule/trade-details/index.html?ordertype=" + innerMsg.order_type + "&orderid=" + innerMsg.url;
                RouteManager.getInstance().openUrlFromContext(thisContext, url);
                break;
            case "maintain":
            case "notify":
                // An empty url, or the text "null" in any case, counts as no link. The message is
                // then shown on page 102 from the bundle.
                if (TextUtils.isEmpty(innerMsg.url) || "null".equalsIgnoreCase(innerMsg.url)) {
                    RouteManager.getInstance().startPage(thisContext, 102, bundle);
                } else if (!RouteManager.getInstance().openUrlFromContext(thisContext, innerMsg.url)) {
                    // 打开新页面
                    Intent bi = new Intent(thisContext, XQFundActivity.class);
                    // Reached only when RouteManager cannot open the url from this context.
                    // XQFundActivity is started with the url and the message bundle as extras.
                    bi.putExtra("key_open_url", innerMsg.url);
                    bi.putExtras(bundle);
                    thisContext.startActivity(bi);
                }
                break;
        }
    }

    /**
     * 按消息类型路由
     */
    public static void routeInnerMsgInWindow(WindowController controller, InnerMsg innerMsg) {
        // Window version of routeInnerMsg. The cases are the same, but an unroutable url has no
        // activity fallback, and the routeUrl result is not used.
        if (innerMsg == null) return;

        Bundle bundle = new Bundle();
        bundle.putParcelable(keyData, innerMsg);
        switch (innerMsg.ttype) {
            case "trade":
                String url = "file:///android_asset/djmodule/trade-details/index.html?ordertype=" + innerMsg.order_type + "&orderid=" + innerMsg.url;
                routeUrl(controller, url);
                break;
            case "maintain":
            case "notify":
                if (TextUtils.isEmpty(innerMsg.url) || "null".equalsIgnoreCase(innerMsg.url)) {
                    RouteManager.getInstance().openPage(controller, 102, bundle);
                } else {
                    routeUrl(controller, innerMsg.url);
                }
                break;
        }
    }

    /**
     * 在窗口中打开 url 对应的路由
     */
    private static boolean routeUrl(WindowController controller, String url) {
        // Logs the url, then opens it with an empty Bundle. The returned flag is whatever
        // openUrlInWindow reports.
        boolean isExist;
        Logger.log("路由url", url);

        isExist = openRoute(controller, url, new Bundle());
        return isExist;
    }

    /**
     * The single point where window routing reaches RouteManager.openUrlInWindow.
     */
    private static boolean openRoute(WindowController controller, String url, Bundle b) {
        return RouteManager.getInstance().openUrlInWindow(controller, url, b);
    }

    /**
     * Shows a progress dialog while the product info request runs, then routes from the Context
     * when the reply arrives. Showing or dismissing the dialog and showing toasts happen only when
     * the context is an Activity that is not finishing, so a non-Activity context routes without
     * any visible feedback.
     */
    private static void fetchInfoAndRouteWithDialog(final Context context, final String fdCode, final String src, final LoadingCallback callback) {
        final Dialog progressDialog = DialogUtils.createProgressDialog(context, "请求中…");

        final HttpSubscriber<ProductInfo.Info> subscriber = new HttpSubscriber<ProductInfo.Info>() {

            @Override
            public void onNext(ProductInfo.Info info) {
                handleProductInfo(info);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Shows the dialog only if it is not already showing, then reports loading as not
                // finished.
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }

                if (callback != null)
                    callback.onLoading(false);
            }

            @Override
            public void onRspError(int status, String message) {
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    FundToast.create(context)
                            .setText(message)
                            .setDuration(0L)
                            .show();
                }
                if (callback != null)
                    callback.onLoading(false);
            }

            @Override
            public void onHttpError(VolleyError e) {
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    FundToast.create(context)
                            .setText("网络异常:" + e.getMessage())
                            .setDuration(0L)
                            .show();
                }
                if (callback != null)
                    callback.onLoading(false);

            }

            public void handleProductInfo(ProductInfo.Info info) {
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // Reports true before routing. An incomplete reply still opens the fund page just
                // below, so a page opens in every case that reaches this point.
                if (callback != null)
                    callback.onLoading(true);
                if (info == null || FundStringUtil.isEmpty(info.code) || FundStringUtil.isEmpty(info.type)) {
                    RouteManager.getInstance().openUrlFromContext(context, FundUrlUtils.buildFundUrl(fdCode));
                    return;
                }

                ProductTypeManager.putProductType(info.code, info.type);
                // Caches the type first, then routes by the server type. Types not listed here
                // open the fund URL.
                switch (info.type) {
                    case PRODUCT_FUND:
                        RouteManager.getInstance().openUrlFromContext(context, FundUrlUtils.buildFundUrl(fdCode));
                        break;
                    case PRODUCT_COMBOX:
                        RouteManager.getInstance().openUrlFromContext(context, FundUrlUtils.buildXjbUrl());
                        break;
                    case PRODUCT_PLAN:
                        RouteManager.getInstance().openUrlFromContext(context, FundUrlUtils.buildPlanUrl(fdCode));
                        break;
                    case PRODUCT_LICAI:
                        RouteManager.getInstance().openUrlFromContext(context, FundUrlUtils.buildLicaiUrl(fdCode));
                        break;
                    case PRODUCT_MF:
                        RouteManager.getInstance().openUrlFromContext(context, FundUrlUtils.buildMfUrl(fdCode));
                        break;
                    case PRODUCT_FD:
                        RouteManager.getInstance().openUrlFromContext(context, FundUrlUtils.buildFiscalUrl(fdCode));
                        break;
                    case PRODUCT_PE:
                        RouteManager.getInstance().openUrlFromContext(context, FundUrlUtils.buildPfUrl(fdCode));
                        break;
                    default:
                        RouteManager.getInstance().openUrlFromContext(context, FundUrlUtils.buildFundUrl(fdCode));
                        break;
                }

            }
        };
        FundHttpManager.getInstance().getTradeApi2().requestProductInfo(fdCode, subscriber);
    }

}
