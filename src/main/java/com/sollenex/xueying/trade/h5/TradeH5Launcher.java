/*
 * Builds and starts trade web pages whose scripts call native code through named "xy" bridge
 * actions. Every open method except openPageWithUserAgent goes through buildPage, which pairs a
 * TradeWebFragment with an H5NativeHandler. It then registers the bridge handlers on a
 * SnowballWebLauncher, sets a title string built from the app package and route host, and attaches
 * a listener that hands navigations to UrlRouter. Each handler parses the page's JSON string and
 * reads fields through the getJson helpers, which default to "", a given int or false. It passes
 * them to WebBridgeActions, the native handler or the fragment, and returns true.
 * openPageWithUserAgent skips the bridge handlers and uses a TradeH5WebHelper as its callback.
 */
package com.sollenex.xueying.trade.h5;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.AppContext;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.message.MessageBus;
import com.rensara.framework.router.RouterFacade;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.AuthModels;
import com.sollenex.gear.common.HostUrls;
import com.sollenex.gear.common.service.AppService;
import com.sollenex.gear.common.js.H5Event;
import com.sollenex.gear.common.js.H5ModuleManager;
import com.sollenex.gear.common.js.H5Storage;
import com.sollenex.gear.common.js.JsBridge;
import com.sollenex.gear.common.js.JsBridgeFragment;
import com.sollenex.gear.common.js.JsBridgeHost;
import com.sollenex.gear.common.js.JsNavigationListener;
import com.sollenex.gear.common.js.SnowballWebLauncher;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.privilege.model.UserPrivilegeManager;
import com.sollenex.xueying.trade.TradePage;
import com.sollenex.xueying.trade.account.AccountManager;
import com.sollenex.xueying.trade.account.PaperAccountManager;
import com.sollenex.xueying.trade.account.api.AccountApi;
import com.sollenex.xueying.trade.account.model.PaperAccount;
import com.sollenex.xueying.trade.account.model.XidSession;
import com.sollenex.xueying.trade.common.UrlRouter;
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * H5 页面启动器
 */
public class TradeH5Launcher {

    // 若干种启动API供客户端使用
    public static void openPageInContext(Context context, String url) {
        // All wrappers here pass clearCookie false; only buildPageView lets the caller ask for
        // cookie clearing.
        buildPage(url, false).start(context);
    }

    public static void openPage(Activity activity, String url) {
        buildPage(url, false).start(activity);
    }

    /**
     * The event and keep-alive flag are set on the launcher before start, whereas
     * openPageWithEvent below uses startForResult to deliver the event.
     */
    public static void openPageWithEventAndFlag(Activity activity, String url, H5Event event, boolean keepAlive) {
        buildPage(url, false).setEvent(event).setKeepAlive(keepAlive).start(activity);
    }

    public static void openPageWithEvent(Activity activity, String url, H5Event event) {
        buildPage(url, false).startForResult(activity, event);
    }

    public static void openPageForResult(Activity activity, String url, H5Event event, int requestCode, int flags) {
        buildPage(url, false).startForResultWithAnimation(activity, event, requestCode, flags);
    }

    public static JsBridgeFragment buildPageView(String url, boolean clean) {
        return buildPage(url, clean).makeFragment();
    }

    // 仅对本站域名设置 UA
    public static void openPageWithUserAgent(Context context, String url) {

        // This fragment gets no H5NativeHandler; the TradeH5WebHelper created below wraps it as
        // the launcher callback instead.
        TradeWebFragment fragment = new TradeWebFragment(url, false);

        // The processor is looked up by URL and may be null; buildPage uses the same null case to
        // decide whether the right action is shown.
        JsBridge jsHomeTabChanger = H5ModuleManager.getInstance().getUpgrader().findProcessor(url);
        SnowballWebLauncher launcher = SnowballWebLauncher.forUrl(url);
        // Unlike buildPage, the title string is only set for allowed hosts, so other hosts keep
        // the launcher's default.
        if (HostUrls.isAllowedHost(url)) {
            String title = buildUserAgent();
            if (!TextUtils.isEmpty(title)) {
                launcher.setTitle(title);
            }
        }
        launcher.setPageListener(jsHomeTabChanger)
                .setCallback(new TradeH5WebHelper(fragment))
                .setContainerProvider(fragment)
                .start(context);
    }

    /**
     * Order matters: the native handler needs the fragment, the fragment needs the handler as its
     * callback, and the handlers must be registered before the launcher is returned. The launcher
     * comes back unstarted, so callers can chain setEvent or setKeepAlive before start.
     */
    public static SnowballWebLauncher buildPage(String url, boolean clearCookie) {
        TradeWebFragment fragment = new TradeWebFragment(url, clearCookie);
        H5NativeHandler nativeHandler = new H5NativeHandler(fragment);
        fragment.setCallback(nativeHandler);

        JsBridge jsHomeTabChanger = H5ModuleManager.getInstance().getUpgrader().findProcessor(url);
        // The fragment's own right action is enabled only when no processor matches the URL.
        fragment.setRightActionEnabled(jsHomeTabChanger == null);

        SnowballWebLauncher launcher = SnowballWebLauncher.forUrl(url);
        registerBridgeHandlers(url, fragment, nativeHandler, launcher);

        // buildUserAgent returns null when the "App" plugin is missing, and the empty check then
        // leaves the launcher title unset.
        String title = buildUserAgent();
        if (!TextUtils.isEmpty(title)) {
            launcher.setTitle(title);
        }
        // The navigation listener turns cookies back on before each routed URL, which
        // TradeH5WebHelper.onStop switches off.
        launcher.setNavigationListener(new CookieAcceptingInterceptor())
                .setPageListener(jsHomeTabChanger)
                .setCallback(nativeHandler)
                .setContainerProvider(fragment);
        return launcher;
    }


    /**
     * Returns null when no "App" plugin is registered; otherwise it returns "XY " followed by one
     * of two format strings, chosen by whether the package name matches, with %s replaced by the
     * route host. For example, a route host "r1" gives "XY " plus the chosen format text ending in
     * "r1".
     */
    private static String buildUserAgent() {

        StringBuilder builder = new StringBuilder();
        TradePage tradePage = (TradePage) RouterFacade.INSTANCE.getPlugin("App");
        if(tradePage == null) return null;
        String routeHost = tradePage.getRouteHost();
        builder.append("XY ");
        String format;
        if ("com.sollenex.android".equals(AppContext.AppContextHolder.getPackageName())) {
            format = "Northbay Android %s";
        } else {
            format = "Eastbay Android %s";
        }
        builder.append(String.format(format, routeHost));
        return builder.toString();
    }

    /**
     * Returning false lets the WebView load the URL itself, which is what happens when the host or
     * its activity is missing; otherwise cookie acceptance is re-enabled globally and UrlRouter
     * decides.
     */
    private static class CookieAcceptingInterceptor implements JsNavigationListener {
        @Override
        public boolean shouldOverrideUrlLoading(JsBridgeHost host, String url) {
            if (host == null) return false;
            Activity activity = host.getActivity();
            if (activity == null) return false;
            CookieManager.getInstance().setAcceptCookie(true);
            return shouldIntercept(activity, url);
        }
    }

    private static void registerBridgeHandlers(
            String url,
            TradeWebFragment fragment,
            H5NativeHandler nativeHandler,
            SnowballWebLauncher launcher
    ) {
        launcher.registerScopedHandler("xy", "alert", (host, json) ->
                        handleAlert(host, json))
                .registerScopedHandler("xy", "confirm", (host, json) ->
                        handleConfirm(host, json))
                .registerScopedHandler("xy", "request", (host, json) ->
                        handleRequest(host, json))
                .registerScopedHandler("xy", "mergeRequests", (host, json) ->
                        handleMergeRequests(host, json))
                .registerScopedHandler("xy", "redirect", (host, json) ->
                        handleRedirect(nativeHandler, host, json))
                .registerScopedHandler("xy", "setToolbar", (host, json) ->
                        handleSetToolbar(nativeHandler, host, json))
                .registerScopedHandler("xy", "setRightNavigationButton", (host, json) ->
                        handleSetRightNavigationButton(fragment, url, host, json))
                .registerScopedHandler("xy", "setNavigationSubtitle", (host, json) ->
                        handleSetNavigationSubtitle(fragment, host, json))
                .registerScopedHandler("xy", "getAccessToken", (host, json) ->
                        handleGetAccessToken(host, json))
                .registerScopedHandler("xy", "getWriteToken", (host, json) ->
                        handleGetWriteToken(host, json))
                .registerScopedHandler("xy", "getUserInfo", (host, json) ->
                        handleGetUserInfo(host, json))
                .registerScopedHandler("xy", "showLoginView", (host, json) ->
                        handleShowLoginView(host, json))
                .registerScopedHandler("xy", "datePicker", (host, json) ->
                        handleDatePicker(host, json))
                .registerScopedHandler("xy", "pickPhoto", (host, json) ->
                        handlePickPhoto(nativeHandler, host, json))
                .registerScopedHandler("xy", "scanIDCard", (host, json) ->
                        handleScanIdCard(nativeHandler, host, json))
                .registerScopedHandler("xy", "SNBTrackEvent", (host, json) ->
                        handleTrackEvent(host, json))
                .registerScopedHandler("xy", "share", (host, json) ->
                        handleShare(nativeHandler, host, json))
                .registerScopedHandler("xy", "screenshotAndShare", (host, json) ->
                        handleScreenshotAndShare(nativeHandler, host, json))
                .registerScopedHandler("xy", "screenshot", (host, json) ->
                        handleScreenshot(nativeHandler, host, json))
                .registerScopedHandler("xy", "encryptWithRSA", (host, json) ->
                        handleEncryptWithRsa(host, json))
                .registerScopedHandler("xy", "isAppInstalled", (host, json) ->
                        handleIsAppInstalled(host, json))
                .registerScopedHandler("xy", "openApp", (host, json) ->
                        handleOpenApp(host, json))
                .registerScopedHandler("xy", "storageGet", (host, json) ->
                        handleStorageGet(host, json))
                .registerScopedHandler("xy", "storageSet", (host, json) ->
                        handleStorageSet(host, json))
                .registerScopedHandler("xy", "xueqiuLogin", (host, json) ->
                        handleXueqiuLogin(nativeHandler, host, json))
                .registerScopedHandler("xy", "snowballLogin", (host, json) ->
                        handleSnowballLogin(nativeHandler, host, json))
                .registerScopedHandler("xy", "redirectNative", (host, json) ->
                        handleRedirectNative(host, json))
                .registerScopedHandler("xy", "notification", (host, json) ->
                        handleNotification(host, json))
                .registerScopedHandler("xy", "setShareConfig", (host, json) ->
                        handleSetShareConfig(fragment, host, json))
                .registerScopedHandler("xy", "showloading", (host, json) ->
                        handleShowLoading(nativeHandler, host, json))
                .registerScopedHandler("xy", "hideloading", (host, json) ->
                        handleHideLoading(nativeHandler, host, json))
                .registerScopedHandler("xy", "goToTradeHome", (host, json) ->
                        handleGoToTradeHome(host, json))
                .registerScopedHandler("xy", "close://", (host, json) ->
                        handleClose(host, json))
                .registerScopedHandler("xy", "faceLivenessDetection", (host, json) ->
                        handleFaceLivenessDetection(nativeHandler, host, json))
                .registerScopedHandler("xy", "faceLivenessDetectionV2", (host, json) ->
                        handleFaceLivenessDetectionV2(nativeHandler, host, json))
                .registerScopedHandler("xy", "pickAndUploadFile", (host, json) ->
                        handlePickAndUploadFile(nativeHandler, host, json))
                .registerScopedHandler("xy", "showMobileBindView", (host, json) ->
                        handleShowMobileBindView(host, json))
                .registerScopedHandler("xy", "pushUserInfoToApp", (host, json) ->
                        handlePushUserInfoToApp(host, json))
                .registerScopedHandler("xy", "showMobileVerificationView", (host, json) ->
                        handleShowMobileVerificationView(nativeHandler, host, json))
                .registerScopedHandler("xy", "addPaperAccount", (host, json) ->
                        handleAddPaperAccount(host, json));
}

    /**
     * Callback fields hold names of page functions; any missing key reaches WebBridgeActions as
     * "".
     */
    private static boolean handleAlert(JsBridgeHost host, String jsonData) {
        JsonObject json = parseJson(jsonData);
        String title = getJsonString(json, "title");
        String message = getJsonString(json, "message");
        String callback = getJsonString(json, "success");
        String okLabel = getJsonString(json, "button_title");
        WebBridgeActions.showAlert(host, title, message, callback, okLabel);
        return true;
    }

    private static boolean handleConfirm(JsBridgeHost host, String jsonData) {
        JsonObject json = parseJson(jsonData);
        String title = getJsonString(json, "title");
        String message = getJsonString(json, "message");
        String callback = getJsonString(json, "success");
        String failedCallback = getJsonString(json, "cancel");
        String okLabel = getJsonString(json, "success_button");
        String cancelLabel = getJsonString(json, "cancel_button");
        WebBridgeActions.showConfirmDialog(host, title, message, callback, failedCallback, okLabel, cancelLabel);
        return true;
    }

    /**
     * timeout defaults to 1000 when absent. "data" and "cookie" are read with getAsJsonObject, so
     * when present each must be a JSON object; the "cookie" object is passed on as the headers
     * argument.
     */
    private static boolean handleRequest(JsBridgeHost host, String jsonData) {
        JsonObject json = parseJson(jsonData);
        String url = getJsonString(json, "url");
        String method = getJsonString(json, "type");
        int timeout = getJsonInt(json, "timeout", 1000);
        JsonObject postData = json.has("data") ? json.get("data").getAsJsonObject() : null;
        JsonObject headers = json.has("cookie") ? json.get("cookie").getAsJsonObject() : null;
        String successCallback = getJsonString(json, "success");
        String completeCallback = getJsonString(json, "complete");
        String errorCallback = getJsonString(json, "error");
        boolean needWriteToken = getJsonBoolean(json, "need_write_token");
        WebBridgeActions.sendRequest(host, url, method, timeout, postData, headers, successCallback, completeCallback, errorCallback, needWriteToken);
        return true;
    }

    private static boolean handleMergeRequests(JsBridgeHost host, String jsonData) {
        JsonObject json = parseJson(jsonData);
        // "urls" must be present and be an array of strings; the list keeps their order.
        JsonArray urlArray = json.get("urls").getAsJsonArray();
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < urlArray.size(); ++ i) {
            String url = urlArray.get(i).getAsString();
            urls.add(url);
        }
        String successCallback = getJsonString(json, "success");
        String completeCallback = getJsonString(json, "complete");
        String errorCallback = getJsonString(json, "error");
        WebBridgeActions.sendBatchRequest(host, urls, successCallback, completeCallback, errorCallback);
        return true;
    }

    private static boolean handleRedirect(H5NativeHandler nativeHandler, JsBridgeHost host, String jsonData) {
        JsonObject json = parseJson(jsonData);
        String url = getJsonString(json, "url");
        String type = getJsonString(json, "type");
        // backward_count defaults to -1 when absent, and the whole JSON object is forwarded so
        // openPage can read further fields.
        int backwardCount = getJsonInt(json, "backward_count", -1);
        WebBridgeActions.openPage(host.getActivity(), nativeHandler, url, type, backwardCount, json);
        return true;
    }

    private static boolean handleSetToolbar(H5NativeHandler nativeHandler, JsBridgeHost host, String jsonData) {
        JsonObject json = parseJson(jsonData);
        // "buttons" must be present as a JSON array.
        nativeHandler.setupMenuItems(json.get("buttons").getAsJsonArray());
        return true;
    }

    private static boolean handleSetRightNavigationButton(TradeWebFragment fragment, String url, JsBridgeHost host, String jsonData) {
        JsonObject json = parseJson(jsonData);
        String title = getJsonString(json, "title");
        String icon = getJsonString(json, "icon");
        String resultCallback = getJsonString(json, "action");
        // The URL passed here is the one the page was built with, captured at registration, not
        // the page's current address.
        fragment.setRightButton(host, url, title, icon, resultCallback);
        return true;
    }

    private static boolean handleSetNavigationSubtitle(TradeWebFragment fragment, JsBridgeHost host, String jsonData) {
        JsonObject json = parseJson(jsonData);
        String subtitle = getJsonString(json, "subtitle");
        String icon = getJsonString(json, "icon");
        fragment.setSubtitle(subtitle, icon);
        return true;
    }

    /**
     * Only the "success" callback name is read; the rest of the payload is ignored.
     */
    private static boolean handleGetAccessToken(JsBridgeHost host, String jsonData) {
        JsonObject getTokenParams = parseJson(jsonData);
        String successCallback = getJsonString(getTokenParams, "success");
        WebBridgeActions.getLoginToken(host, successCallback);
        return true;
    }

    private static boolean handleGetWriteToken(JsBridgeHost host, String jsonData) {
        JsonObject json = parseJson(jsonData);
        String callback = getJsonString(json, "success");
        String failedCallback = getJsonString(json, "cancel");
        WebBridgeActions.verifyTradeAccount(host, callback, failedCallback);
        return true;
    }

    private static boolean handleGetUserInfo(JsBridgeHost host, String jsonData) {
        JsonObject json = parseJson(jsonData);
        String successCallback = getJsonString(json, "success");
        WebBridgeActions.getUserInfo(host, successCallback);
        return true;
    }

    private static boolean handleShowLoginView(JsBridgeHost host, String jsonData) {
        JsonObject json = parseJson(jsonData);
        String account = getJsonString(json, "account");
        String resultCallback = getJsonString(json, "success");
        WebBridgeActions.openMainActivity(host, account, resultCallback);
        return true;
    }

    private static boolean handleDatePicker(JsBridgeHost host, String jsonData) {
        JsonObject paramsObj = parseJson(jsonData);
        String successCallback = getJsonString(paramsObj, "success");
        String failedCallback = getJsonString(paramsObj, "cancel");
        String defaultDate = getJsonString(paramsObj, "date");
        WebBridgeActions.showDatePicker(host, successCallback, failedCallback, defaultDate);
        return true;
    }

    private static boolean handlePickPhoto(H5NativeHandler nativeHandler, JsBridgeHost host, String jsonData) {
        JsonObject json = parseJson(jsonData);
        nativeHandler.chooseImage(json);
        return true;
    }

    private static boolean handleScanIdCard(H5NativeHandler nativeHandler, JsBridgeHost host, String jsonData) {
        JsonObject json = parseJson(jsonData);
        nativeHandler.chooseIdCardSource(json);
        return true;
    }

    /**
     * info is kept only when present and a JSON object, and page and event default to 0. For
     * example, {"page":12,"event":3} reports TrackEvent(12, 3) with no attached data.
     */
    private static boolean handleTrackEvent(JsBridgeHost host, String jsonData) {
        JsonObject json = parseJson(jsonData);
        JsonObject info = null;
        if (!JsonFieldReader.isAbsent(json, "info") && json.get("info").isJsonObject()) {
            info = json.getAsJsonObject("info");
        }
        int page = getJsonInt(json, "page", 0);
        int event = getJsonInt(json, "event", 0);
        postEvent(page, event, info);
        return true;
    }

    private static boolean handleShare(H5NativeHandler nativeHandler, JsBridgeHost host, String jsonData) {
        JsonObject json = parseJson(jsonData);
        nativeHandler.shareWithOptions(json, null, true);
        return true;
    }

    private static boolean handleScreenshotAndShare(H5NativeHandler nativeHandler, JsBridgeHost host, String jsonData) {
        JsonObject jsonObject = parseJson(jsonData);
        nativeHandler.shareScreenshot(jsonObject);
        return true;
    }

    private static boolean handleScreenshot(H5NativeHandler nativeHandler, JsBridgeHost host, String jsonData) {
        JsonObject jsonObject = parseJson(jsonData);
        nativeHandler.sendCompressedImage(jsonObject);
        return true;
    }

    private static boolean handleEncryptWithRsa(JsBridgeHost host, String jsonData) {
        JsonObject json = parseJson(jsonData);
        String origin = getJsonString(json, "origin");
        String resultCallback = getJsonString(json, "success");
        String errorCallback = getJsonString(json, "error");
        WebBridgeActions.invokeWithResult(host, origin, resultCallback, errorCallback);
        return true;
    }

    private static boolean handleIsAppInstalled(JsBridgeHost host, String jsonData) {
        JsonObject paramsObj = parseJson(jsonData);
        String packageName = getJsonString(paramsObj, "package");
        String successCallback = getJsonString(paramsObj, "success");
        WebBridgeActions.checkAppInstalled(host, packageName, successCallback);
        return true;
    }

    private static boolean handleOpenApp(JsBridgeHost host, String jsonData) {
        JsonObject paramsObj = parseJson(jsonData);
        String packageName = getJsonString(paramsObj, "package");
        String className = getJsonString(paramsObj, "activity");
        // "params" must be present as an array, and the host is not used: the intent is built from
        // package, activity and params alone.
        JsonArray extraDataArray = paramsObj.get("params").getAsJsonArray();
        WebBridgeActions.launchIntent(packageName, className, extraDataArray);
        return true;
    }

    /**
     * Reads go through WebBridgeActions so the value can be returned to the page's callback, while
     * storageSet below writes H5Storage directly and answers nothing.
     */
    private static boolean handleStorageGet(JsBridgeHost host, String jsonData) {
        JsonObject json = parseJson(jsonData);
        String key = getJsonString(json, "key");
        String callback = getJsonString(json, "success");
        WebBridgeActions.respondWithPlugin(host, key, callback);
        return true;
    }

    private static boolean handleStorageSet(JsBridgeHost host, String jsonData) {
        JsonObject json = parseJson(jsonData);
        String key = getJsonString(json, "key");
        String value = getJsonString(json, "value");
        H5Storage.putValue(key, value);
        return true;
    }

    private static boolean handleXueqiuLogin(H5NativeHandler nativeHandler, JsBridgeHost host, String jsonData) {
        JsonObject json = parseJson(jsonData);
        nativeHandler.checkXueqiuLogin(json);
        return true;
    }

    /**
     * Under the matching package with an anonymous session, a FeatureFlag message is posted on the
     * MessageBus and checkTradeLogin is skipped; the payload is not even parsed on that path.
     */
    private static boolean handleSnowballLogin(H5NativeHandler nativeHandler, JsBridgeHost host, String jsonData) {
        if ("com.sollenex.android".equals(AppContext.AppContextHolder.getPackageName())
                && AccountSession.getInstance().isAnonymous()) {
            AuthModels.FeatureFlag event = new AuthModels.FeatureFlag();
            MessageBus.INSTANCE.post(event);
            return true;
        }
        JsonObject json = parseJson(jsonData);
        nativeHandler.checkTradeLogin(json);
        return true;
    }

    private static boolean handleRedirectNative(JsBridgeHost host, String jsonData) {
        JsonObject json = parseJson(jsonData);
        WebBridgeActions.openChangePassword(host.getActivity(), json);
        return true;
    }

    private static boolean handleNotification(JsBridgeHost host, String jsonData) {
        JsonObject json = parseJson(jsonData);
        // type defaults to "", so a missing type, or any value other than "refreshUserPrivilege",
        // does nothing.
        String type = JsonFieldReader.getString(json, "type", "");
        if (type.equals("refreshUserPrivilege")) {
            UserPrivilegeManager.getInstance().refreshPrivileges();
        }
        return true;
    }

    private static boolean handleSetShareConfig(TradeWebFragment fragment, JsBridgeHost host, String jsonData) {
        JsonObject json = parseJson(jsonData);
        fragment.setShareData(json);
        return true;
    }

    private static boolean handleShowLoading(H5NativeHandler nativeHandler, JsBridgeHost host, String jsonData) {
        nativeHandler.showProgressDialog();
        return true;
    }

    private static boolean handleHideLoading(H5NativeHandler nativeHandler, JsBridgeHost host, String jsonData) {
        nativeHandler.dismissProgressDialog();
        return true;
    }

    /**
     * The raw bridge string is passed on unparsed as the URL.
     */
    private static boolean handleGoToTradeHome(JsBridgeHost host, String url) {
        WebBridgeActions.openHomeTab(host.getActivity(), url);
        return true;
    }

    /**
     * The payload is ignored, and the page's activity is finished.
     */
    private static boolean handleClose(JsBridgeHost host, String url) {
        host.getActivity().finish();
        return true;
    }

    private static boolean handleFaceLivenessDetection(H5NativeHandler nativeHandler, JsBridgeHost host, String jsonData) {
        JsonObject jsonObject = parseJson(jsonData);
        // The mode flag must be set before startLiveness, and it stays on the shared native
        // handler until the next liveness call changes it; V1 sets false, V2 sets true.
        nativeHandler.setProcessIdMode(false);
        nativeHandler.startLiveness(jsonObject);
        return true;
    }

    private static boolean handleFaceLivenessDetectionV2(H5NativeHandler nativeHandler, JsBridgeHost host, String jsonData) {
        JsonObject jsonObject = parseJson(jsonData);
        nativeHandler.setProcessIdMode(true);
        nativeHandler.startLiveness(jsonObject);
        return true;
    }

    private static boolean handlePickAndUploadFile(H5NativeHandler nativeHandler, JsBridgeHost host, String jsonData) {
        JsonObject json = parseJson(jsonData);
        nativeHandler.openDocumentPicker(json);
        return true;
    }

    private static boolean handleShowMobileBindView(JsBridgeHost host, String jsonData) {
        JsonObject json = parseJson(jsonData);
        String successCallback = getJsonString(json, "success");
        WebBridgeActions.openAccountBind(host, successCallback);
        return true;
    }

    private static boolean handlePushUserInfoToApp(JsBridgeHost host, String jsonData) {
        // See fetchAccountInfo for the conditions under which the pushed session is used.
        fetchAccountInfo(jsonData);
        return true;
    }

    private static boolean handleShowMobileVerificationView(H5NativeHandler nativeHandler, JsBridgeHost host, String jsonData) {
        nativeHandler.startCaptchaVerify(parseJson(jsonData));
        return true;
    }

    private static boolean handleAddPaperAccount(JsBridgeHost host, String jsonData) {
        savePaperAccount(jsonData);
        return true;
    }

    /**
     * Gson returns null for null or empty input, so handlers that then read fields need a
     * non-empty JSON object string.
     */
    private static JsonObject parseJson(String jsonData) {
        return GsonHolder.getGson().fromJson(jsonData, JsonObject.class);
    }

    /**
     * true tells the WebView that UrlRouter opened a native screen and the load should be skipped.
     */
    private static boolean shouldIntercept(Activity activity, String url) {
        LogManager.instance.debug("intercept() url = " + url);
        if (UrlRouter.routeNative(url, activity)) {
            return true;
        }
        return false;
    }

    // 发送交易事件信息
    public static void postEvent(int page, int event, JsonObject info) {
        TrackEvent event1 = new TrackEvent(page, event);
        if (info != null) {
            Map<String, String> dataMap = GsonHolder.getGson().fromJson(info, new TypeToken<HashMap<String, String>>() {
            }.getType());
            event1.setAttach(dataMap);
        }
        EventFacade.report(event1);
    }

    // 解析Json数据工具函数
    private static String getJsonString(JsonObject json, String key) {
        // A key that is missing or JSON null yields the default; present values go through Gson's
        // getAs conversions, so {"timeout":"500"} still gives 500 from getJsonInt.
        return hasJsonValue(json, key) ? json.get(key).getAsString() : "";
    }

    private static int getJsonInt(JsonObject json, String key, int defaultValue) {
        return hasJsonValue(json, key) ? json.get(key).getAsInt() : defaultValue;
    }

    private static boolean getJsonBoolean(JsonObject json, String key) {
        return hasJsonValue(json, key) ? json.get(key).getAsBoolean() : false;
    }

    private static boolean hasJsonValue(JsonObject json, String key) {
        return json.has(key) && json.get(key) != null && !json.get(key).isJsonNull();
    }

    /**
     * Proceeds only when AccountManager has no session, no trade session is stored, and
     * "result_data" is present. It binds that session with the token time and access token from
     * AccountSession. Only on success is the session stored through updateSession and an event
     * reported; errors are dropped silently.
     */
    private static void fetchAccountInfo(String json) {
        boolean notLogin = AccountManager.getInstance().getSession() == null;
        if (!notLogin) return;
        if (XYTradeStorageHelp.hasTradeSession()) return;
        JsonObject dataJson = parseJson(json);
        if (JsonFieldReader.isAbsent(dataJson, "result_data")) return;
        XidSession xidSession = GsonHolder.getGson().fromJson(dataJson.get("result_data").getAsJsonObject(), XidSession.class);

        long tokenTime = AccountSession.getInstance().getTokenTime();
        String accessToken = AccountSession.getInstance().getAccessToken();
        AppService mClient = (AppService) RouterFacade.INSTANCE.getPlugin("App");
        String thirdName = mClient != null ? mClient.getAppName() : null;
        AccountApi.getInstance().bindExternalAccount(
                "XQ_COMMUNITY", String.valueOf(tokenTime), accessToken, false, xidSession, thirdName, new ResponseListener() {
                    @Override
                    public void onResponse(Object o) {
                        JsonObject response = (JsonObject) o;
                        AccountManager.getInstance().updateSession(xidSession, true);
                        EventFacade.reportEvent(new TrackEvent(7100, 8));
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                    }
                });
    }

    /**
     * Only "result_data" is used; a payload without it adds nothing.
     */
    private static void savePaperAccount(String json) {
        JsonObject paperJson = parseJson(json);
        if (JsonFieldReader.isAbsent(paperJson, "result_data")) return;
        PaperAccount paperAccount = GsonHolder.getGson().fromJson(paperJson.get("result_data").getAsJsonObject(), PaperAccount.class);
        PaperAccountManager.getInstance().addAccount(paperAccount);
    }


}
