package com.sollenex.fund.commonlib.h5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.DialogUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.fund.commonlib.fundwindow.BasePage;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.ApiCallback;
import com.sollenex.fund.commonlib.mainwindow.BaseMainPage;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.manager.ShareManager;
import com.sollenex.fund.commonlib.manager.order.PeStoreManager;
import com.sollenex.fund.commonlib.manager.order.TradeOrderManager;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.prefs.AppPreferences;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.dialog.ChooseRiskDialog;
import com.sollenex.fund.commonlib.ui.widget.dialog.RedEnvelopeDialog;
import com.sollenex.fund.djbasiclib.json.GsonHolder;
import com.sollenex.fund.djbasiclib.utils.UrlUtils;
import com.sollenex.methodProvider.AppService;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One bridge serves one page and its WebView. Every native action it starts either ends in
 * invokeJsCallback on that same WebView or changes the page's window stack or title bar.
 */
public class JsBridge {

    /**
     * Page that owns the WebView. It supplies the activity for toasts, dialogs and sharing, and
     * its visibility is checked after order flows finish.
     */
    private BasePage host;
    /**
     * Resolved once in the constructor. Most navigation commands and the file-URL domain check
     * dereference it.
     */
    private WindowController windowController;
    /**
     * WebView whose current URL is checked against the allowed domains and into which every
     * JavaScript callback is evaluated.
     */
    private WebView webView;

    /**
     * The window controller is read from whichever page type the host is. For any other BasePage
     * subtype it stays null, and commands that navigate cannot work for that host.
     */
    public JsBridge(BasePage host, WebView webView) {
        this.host = host;
        this.webView = webView;
        if (host instanceof FunctionPage) {
            windowController = ((FunctionPage) host).mWindowController;
        } else if (host instanceof BaseMainPage) {
            // Main pages reach their window controller through their controller object rather than
            // holding it directly.
            windowController = ((BaseMainPage) host).controller.getWindowController();
        }
    }

    /**
     * Decides whether the page currently shown may use the bridge. A file URL qualifies only if
     * its canonical path lies under /android_asset or the host activity's cache directory. Any
     * other URL qualifies only if its root domain equals RouteManager.fundHost or one fixed
     * domain, compared case-insensitively. An empty URL, or one whose root domain cannot be found,
     * is rejected.
     */
    boolean isWhiteDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String rootDomain = UrlUtils.getRootDomain(url);

        // File URLs are decided entirely by location, so the rootDomain computed above is ignored
        // for them.
        if (url.startsWith("file:///")) {
            if (isFileUrlInside(url, new File("/android_asset"))) {
                return true;
            }
            // Reaches the cache directory through the window controller's activity, so this branch
            // needs a non-null windowController.
            if (isFileUrlInside(url, windowController.getHostActivity().getCacheDir())) {
                return true;
            }
            return false;
        }

        if (TextUtils.isEmpty(rootDomain)) {
            return false;
        }
        // Only the root domain is compared, so any subdomain of an allowed domain passes as well.
        if (rootDomain.equalsIgnoreCase(RouteManager.fundHost)) {
            return true;
        } else if (rootDomain.equalsIgnoreCase("sollenex.com")) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isFileUrlInside(String url, File baseDir) {
        try {
            String path = Uri.parse(url).getPath();
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            String filePath = new File(path).getCanonicalPath();
            String basePath = baseDir.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public boolean handleUrl(String url) {
        if (TextUtils.isEmpty(url))
            return false;
        if (RouteManager.getInstance().handleRouteUrl(windowController, url)) {
            return true;
        }
        if (url.startsWith("js://")) {
            JsonObject jsonObject = null;
            String paramString = url.substring(5, url.length());
            try {
                // A parse failure is caught and logged, leaving jsonObject null so the URL is
                // reported as not handled.
                jsonObject = GsonHolder.getGson().fromJson(decodeUrl(paramString), JsonObject.class);
                Logger.info("bridge  params : " + decodeUrl(paramString));
            } catch (Exception e) {
                Logger.error("can not to json : " + decodeUrl(paramString));
                Logger.error(e);
            }
            if (jsonObject == null) {
                return false;
            }
            Logger.info(" webview url : " + webView.getUrl());
            if (!isWhiteDomain(webView.getUrl())) {
                Logger.info("  is not white domain ");
                return false;
            }
            // A missing name or a JSON null name skips all commands and falls through to the final
            // return true, so the URL is still consumed.
            if (jsonObject.get("name") != null && !jsonObject.get("name").isJsonNull()) {
                final String jsName = jsonObject.get("name").getAsString();
                if (TextUtils.isEmpty(jsName)) {
                    return false;
                }
                // Command names are matched case-insensitively throughout the chain.
                if (jsName.equalsIgnoreCase("onBackPress")) {
                    windowController.showPrevious();
                    return true;
                } else if ("logout".equalsIgnoreCase(jsName)) {
                    String successCallbackName = getStringParam(jsonObject, "success");
                    String cancelCallbackName = getStringParam(jsonObject, "cancel");
                    if (LoginManager.getInstance().isLoggedIn()) {
                        LoginManager.getInstance().logout();
                        invokeJsCallback(webView, successCallbackName, null);
                    } else {
                        invokeJsCallback(webView, successCallbackName, null);
                    }
                    return true;
                } else if ("login".equalsIgnoreCase(jsName)) {
                    final String successCallbackName = getStringParam(jsonObject, "success");
                    final String cancelCallbackName = getStringParam(jsonObject, "cancel");
                    // Both login outcomes are reported to the page through their own callback
                    // names. What the boolean returned from each handler means is decided inside
                    // LoginManager.
                    LoginManager.getInstance().openLoginWindow(windowController, new LoginManager.LoginWindowCallback() {
                        @Override
                        public boolean onLoginSuccess() {
                            invokeJsCallback(webView, successCallbackName, null);
                            return false;
                        }

                        @Override
                        public boolean onLoginCancel() {
                            invokeJsCallback(webView, cancelCallbackName, null);
                            return false;
                        }
                    });
                    return true;
                } else if ("register".equalsIgnoreCase(jsName)) {
                    final String successCallbackName = getStringParam(jsonObject, "success");
                    final String cancelCallbackName = getStringParam(jsonObject, "cancel");
                    if (LoginManager.getInstance().isLoggedIn()) {
                        invokeJsCallback(webView, successCallbackName, null);
                    } else {
                        PeStoreManager.getInstance().startOrderWithListener(windowController, new TradeOrderManager.OrderCallback() {
                            @Override
                            public void onOrderReady(Order order) {
                                // If the flow covered this page with other windows, one window is
                                // popped before reporting success, so the calling page is back in
                                // view.
                                if (!host.isVisible()) {
                                    windowController.showPrevious();
                                }
                                invokeJsCallback(webView, successCallbackName, null);
                            }

                            @Override
                            public void onFailed() {
                            }
                        }, new LoginManager.LoginWindowCallback() {
                            @Override
                            public boolean onLoginSuccess() {
                                // After a login inside the order flow, cookies are set for the
                                // current page URL through the plugin registered as "Fund", when
                                // present. The page is then reloaded so it runs with the new
                                // session.
                                AppService appService = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
                                if (appService != null) {
                                    appService.setCookies(webView.getUrl());
                                }
                                webView.reload();
                                return true;
                            }

                            @Override
                            public boolean onLoginCancel() {
                                return false;
                            }
                        });
                    }
                    return true;
                } else if ("bindCard".equalsIgnoreCase(jsName)) {
                    final String successCallbackName = getStringParam(jsonObject, "success");
                    final String cancelCallbackName = getStringParam(jsonObject, "cancel");
                    PeStoreManager.getInstance().startOrderWithListener(windowController, new TradeOrderManager.OrderCallback() {
                        @Override
                        public void onOrderReady(Order order) {
                            if (!host.isVisible()) {
                                windowController.showPrevious();
                            }
                            invokeJsCallback(webView, successCallbackName, null);
                        }

                        @Override
                        public void onFailed() {
                        }
                    }, new LoginManager.LoginWindowCallback() {
                        @Override
                        public boolean onLoginSuccess() {
                            AppService appService = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
                            if (appService != null) {
                                appService.setCookies(webView.getUrl());
                            }
                            webView.reload();
                            return true;
                        }

                        @Override
                        public boolean onLoginCancel() {
                            return false;
                        }
                    });
                    return true;
                } else if ("showhongbao".equalsIgnoreCase(jsName)) {
                    // Only FunctionPage hosts can show this dialog. For other hosts the command is
                    // consumed and nothing happens.
                    if (host instanceof FunctionPage) {
                        new RedEnvelopeDialog((FunctionPage) host).initWindow();
                    }
                    return true;
                } else if ("showloading".equalsIgnoreCase(jsName)) {
                    showLoading();
                    return true;
                } else if ("hideloading".equalsIgnoreCase(jsName)) {
                    hideLoading();
                    return true;
                } else if ("toast".equalsIgnoreCase(jsName)) {
                    // The message has already been URL-decoded by getStringParam. A missing
                    // message shows an empty toast.
                    String message = getStringParam(jsonObject, "message");
                    Toast.makeText(host.getHostActivity(), message, Toast.LENGTH_SHORT).show();
                    return true;
                } else if ("navsnapshot".equalsIgnoreCase(jsName)) {
                    takeNavSnapshot();
                    return true;
                } else if (jsName.equalsIgnoreCase("redirect")) {
                    // A missing type is consumed without action. Unrecognised types also end at
                    // the return true below.
                    String type = getStringParam(jsonObject, "type");
                    if (TextUtils.isEmpty(type)) {
                        return true;
                    }
                    if (type.equalsIgnoreCase("present")) {
                        final String jsUrl = getStringParam(jsonObject, "url");
                        Logger.info("url", jsUrl);
                        // With closeself, the current window is popped without animation first.
                        // Opening the new route is then posted 20 ms later on the main looper, so
                        // it runs after the pop has been issued.
                        if (getBoolParam(jsonObject, "closeself")) {
                            windowController.showPrevious(false);
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    openRoute(jsUrl);
                                }
                            }, 20l);
                        } else {
                            openRoute(jsUrl);
                        }
                    } else if (type.equalsIgnoreCase("pop")) {
                        // The flag is read from the "noanimation" key and inverted before use. For
                        // example, {"type":"pop","noanimation":true} calls showPrevious(false),
                        // and an absent key animates.
                        boolean hasAnimation = getBoolParam(jsonObject, "noanimation");
                        windowController.showPrevious(!hasAnimation);
                    } else if (type.equalsIgnoreCase("close")) {
                        boolean hasAnimation = getBoolParam(jsonObject, "noanimation");
                        windowController.showPrevious(!hasAnimation);
                    } else if (type.equalsIgnoreCase("dismiss")) {
                        // Dismiss always closes without animation, whatever flags the page sends.
                        windowController.showPrevious(false);
                    } else if (type.equalsIgnoreCase("push")) {
                        // Push handles url and closeself exactly as present does.
                        final String jsUrl = getStringParam(jsonObject, "url");
                        if (getBoolParam(jsonObject, "closeself")) {
                            windowController.showPrevious(false);
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    openRoute(jsUrl);
                                }
                            }, 20l);
                        } else {
                            openRoute(jsUrl);
                        }
                        return true;
                    }
                    return true;
                } else if (jsName.equalsIgnoreCase("share")) {
                    // Every field passes through getStringParam, so each one is URL-decoded and
                    // defaults to an empty string. An empty target makes share() show a chooser.
                    String title = getStringParam(jsonObject, "title");
                    String description = getStringParam(jsonObject, "description");
                    String targetUrl = getStringParam(jsonObject, "url");
                    String imageUrl = getStringParam(jsonObject, "img");
                    String target = getStringParam(jsonObject, "target");
                    String type = getStringParam(jsonObject, "type");
                    final String successCallbackName = getStringParam(jsonObject, "success");
                    final String cancelCallbackName = getStringParam(jsonObject, "cancel");
                    share(target, title, description, targetUrl, imageUrl, type, successCallbackName, cancelCallbackName);
                    return true;
                } else if (jsName.equalsIgnoreCase("changeRisk")) {
                    // showRiskTest ignores an empty level. A non-numeric level makes its
                    // Integer.valueOf call throw NumberFormatException.
                    String riskLevel = getStringParam(jsonObject, "riskLevel");
                    showRiskTest(riskLevel);
                    return true;
                } else if (jsName.equalsIgnoreCase("reTesting")) {
                    //重新做风险测试
                    RouteManager.getInstance().openUrlSimple(windowController, "file:///android_asset/h5/risktest/index.html");
                    return true;
                } else if (jsName.equalsIgnoreCase("openFullScreenWebview")){
                    // Opens the URL in a new window, with a bundle flag that the window code
                    // reads.
                    String targetUrl = getStringParam(jsonObject, "url");
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("key_as_webview_ad", true);
                    RouteManager.getInstance().openUrlInWindow(windowController, targetUrl, bundle);
                    return true;
                } else if (jsName.equalsIgnoreCase("openaccount")) {
                    final String successCallbackName = getStringParam(jsonObject, "success");
                    // Reports the result as the string "true" or "false", passed as the callback's
                    // single quoted argument.
                    PeStoreManager.getInstance().checkTradeAccountOpen(windowController, new TradeOrderManager.OrderCallback() {
                        @Override
                        public void onOrderReady(Order order) {
                            invokeJsCallback(webView, successCallbackName, "true");
                        }

                        @Override
                        public void onFailed() {
                            invokeJsCallback(webView, successCallbackName, "false");
                        }
                    });
                    return true;
                } else if (jsName.equalsIgnoreCase("setNavigationButton")) {
                    // Both the "postion" and "position" keys are accepted. The first spelling wins
                    // when it is non-empty.
                    String postion = getStringParam(jsonObject, "postion");
                    if (TextUtils.isEmpty(postion)) {
                        postion = getStringParam(jsonObject, "position");
                    }
                    String type = getStringParam(jsonObject, "type");
                    String title = getStringParam(jsonObject, "title");
                    // The "action" key names the JavaScript function run when a text button is
                    // tapped.
                    String callback = getStringParam(jsonObject, "action");
                    setTitleBarButton(postion, type, title, callback);
                    return true;
                } else if (jsName.equalsIgnoreCase("actionSheet")) {
                    String title = getStringParam(jsonObject, "title");
                    String message = getStringParam(jsonObject, "message");
                    String successCallback = getStringParam(jsonObject, "success");
                    String cancelCallback = getStringParam(jsonObject, "cancel");
                    String successButton = getStringParam(jsonObject, "success_button");
                    String cancelButton = getStringParam(jsonObject, "cancel_button");
                    String placeholder = getStringParam(jsonObject, "placeholder");
                    showActionSheet(title, message, successCallback, cancelCallback, successButton, cancelButton, placeholder);
                    return true;
                } else if (jsName.equalsIgnoreCase("alert")) {
                    String title = getStringParam(jsonObject, "title");
                    String message = getStringParam(jsonObject, "message");
                    String successCallback = getStringParam(jsonObject, "success");
                    String buttonTitle = getStringParam(jsonObject, "button_title");
                    showAlert(title, message, successCallback, buttonTitle);
                    return true;
                } else if (jsName.equalsIgnoreCase("confirm")) {
                    String title = getStringParam(jsonObject, "title");
                    String message = getStringParam(jsonObject, "message");
                    String successCallback = getStringParam(jsonObject, "success");
                    String cancelCallback = getStringParam(jsonObject, "cancel");
                    String successButton = getStringParam(jsonObject, "success_button");
                    String cancelButton = getStringParam(jsonObject, "cancel_button");
                    showConfirm(title, message, successCallback, cancelCallback, successButton, cancelButton);
                    return true;
                } else if (jsName.equalsIgnoreCase("request")) {
                    String urlString = getStringParam(jsonObject, "url");
                    String method = getStringParam(jsonObject, "type");
                    // Defaults to 1000 when the key is absent. A present key is read with
                    // getAsInt, so a non-numeric value throws.
                    int timeout = getIntParam(jsonObject, "timeout", 1000);
                    String data = getStringParam(jsonObject, "data");
                    String successCallback = getStringParam(jsonObject, "success");
                    String completeCallback = getStringParam(jsonObject, "complete");
                    String errorCallback = getStringParam(jsonObject, "error");
                    request(urlString, method, timeout, data, successCallback, completeCallback, errorCallback);
                    return true;
                } else if (jsName.equalsIgnoreCase("getStorage")) {
                    // Storage commands map directly onto AppPreferences entries, using the
                    // page-supplied key.
                    String key = getStringParam(jsonObject, "key");
                    String successCallback = getStringParam(jsonObject, "success");
                    callbackWithStorageValue(key, successCallback);
                    return true;
                } else if (jsName.equalsIgnoreCase("setStorage")) {
                    String key = getStringParam(jsonObject, "key");
                    String value = getStringParam(jsonObject, "value");
                    String successCallback = getStringParam(jsonObject, "success");
                    setStorageCallback(key, value, successCallback);
                    return true;
                } else if (jsName.equalsIgnoreCase("clearStorage")) {
                    String key = getStringParam(jsonObject, "key");
                    String successCallback = getStringParam(jsonObject, "success");
                    clearStorageCallback(key, successCallback);
                    return true;
                }
            }

            return true;
        }
        return false;
    }

    /**
     * Passes the stored value to the callback. If the lookup returns null, the callback is called
     * with no argument.
     */
    void callbackWithStorageValue(String key, String cb) {
        String value = AppPreferences.getInstance().getStringValue(key);
        invokeJsCallback(webView, cb, value);
    }

    /**
     * The callback runs after removal, with no argument.
     */
    void clearStorageCallback(String key, String cb) {
        AppPreferences.getInstance().removeKey(key);
        invokeJsCallback(webView, cb, null);
    }

    /**
     * Echoes the stored value back, so the page can confirm what was written.
     */
    void setStorageCallback(String key, String value, String cb) {
        AppPreferences.getInstance().putValue(key, value);
        invokeJsCallback(webView, cb, value);
    }

    /**
     * Snapshots are only possible when the host is a WebviewPage. Other hosts ignore the command.
     */
    private void takeNavSnapshot() {
        if (host instanceof WebviewPage) {
            ((WebviewPage) host).takeSnapshot();
        }
    }

    /**
     * A few fixed paths map to native destinations: a bundled risk-test page, two page ids passed
     * to openPageSimple, and the online helper. Any other non-empty route goes to openUrlSimple
     * unchanged. Matching is exact and case-sensitive, so "/MyReward" is treated as a URL.
     */
    private void openRoute(String route) {
        if (TextUtils.isEmpty(route))
            return;

        if ("/risktest/index.html".equals(route)) {
            RouteManager.getInstance().openUrlSimple(windowController, "file:///android_asset/h5/risktest/index.html");
        } else if ("/myReward".equals(route)) {
            Logger.info("/myReward");
            RouteManager.getInstance().openPageSimple(windowController, 41);
        } else if ("/onlineHelper".equals(route)) {
            openOnlineHelper();
        } else if ("/bankLimit".equals(route)) {
            RouteManager.getInstance().openPageSimple(windowController, 40);
        } else {
            RouteManager.getInstance().openUrlSimple(windowController, route);
        }
    }

    /**
     * Looks up the plugin registered as "Fund" and initializes it. When the plugin is absent, this
     * does nothing.
     */
    private void openOnlineHelper() {
        AppService appService = (AppService) RouterFacade.INSTANCE.getPlugin("Fund");
        if (appService != null) {
            appService.initialize();
        }
    }

    /**
     * Holds the most recent loading dialog so that showLoading and hideLoading act on the same
     * instance.
     */
    Dialog loadingDialog;

    /**
     * A second showloading while the dialog is still visible is ignored, so one hideloading is
     * enough to clear it.
     */
    void showLoading() {
        if (loadingDialog != null && loadingDialog.isShowing())
            return;
        loadingDialog = DialogUtils.createRequestingDialog();
        loadingDialog.show();
    }

    /**
     * The dismissed dialog stays referenced but no longer reports isShowing, so the next
     * showLoading creates a fresh one.
     */
    void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Replaces the buttons on one side of the title bar and then asks the window controller to
     * redraw. Only FunctionPage hosts with title bar settings are affected.
     */
    private void setTitleBarButton(String pos, String type, String appTitle, final String callbackName) {
        if (!(host instanceof FunctionPage)) {
            return;
        }
        TitleBar.TitleBarConfig params = windowController.getTitlebarParams((FunctionPage) host);
        if (params == null)
            return;

        List<TitleBar.TitleBarItem> items = null;
        // Position "left" or "right" selects the list. Any other value leaves items null, and the
        // fresh list created below is not attached to params, so the refresh shows no change.
        switch (pos) {
            case "left":
                items = params.leftItems;
                break;
            case "right":
                items = params.rightItems;
                break;
            default:
                break;
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        // Clearing first makes each call a full replacement, not an append. For example, the type
        // "clear" leaves the side empty.
        items.clear();

        switch (type) {
            case "normal": {
                TitleBar.TitleBarItem backItem = TitleBar.createBackItem();
                backItem.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        windowController.showPrevious();
                    }
                };
                items.add(backItem);
                break;
            }
            case "clear": {
                break;
            }
            // The back button walks the WebView history before closing the window, and the added
            // close button leaves at once.
            case "canBack": {
                TitleBar.TitleBarItem backItem = TitleBar.createBackItem();
                backItem.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            windowController.showPrevious();
                        }
                    }
                };
                TitleBar.TitleBarItem closeItem = TitleBar.createTitleItem(ResourceUtil.getString(R.string.close));
                closeItem.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        windowController.showPrevious();
                    }
                };
                items.add(backItem);
                items.add(closeItem);
                break;
            }
            // The text button shows the page-supplied title and calls the named JavaScript
            // function with no argument when tapped.
            case "text": {
                TitleBar.TitleBarItem titleItem = TitleBar.createTitleItem(appTitle);
                titleItem.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        invokeJsCallback(webView, callbackName, null);
                    }
                };
                items.add(titleItem);
                break;
            }
            default:
                break;
        }

        // Redraws using the same settings object the lists were taken from, so the edits above
        // take effect here.
        windowController.refreshTitleBar(params, (FunctionPage) host);
    }

    private void showRiskTest(String riskLevel) {
        if (TextUtils.isEmpty(riskLevel)) {
            return;
        }
        // The level must parse as an integer. It is passed to the dialog as its starting
        // selection.
        ChooseRiskDialog dlg = new ChooseRiskDialog(host.getHostActivity(), Integer.valueOf(riskLevel));
        dlg.listener = new ChooseRiskDialog.OnRiskChangedListener() {
            @Override
            public void onRiskChanged(int selectedLevel) {
                // The chosen level is handed to a bundled result page as a query parameter in the
                // same WebView.
                webView.loadUrl("file:///android_asset/h5/risktest/riskResult.html?riskLevel=" + selectedLevel);
            }
        };
        dlg.show();
    }

    /**
     * JSON objects are re-serialised to JSON text. Other values go through getAsString, and an
     * absent key or JSON null gives "". Every result is then URL-decoded. Because handleUrl
     * already decoded the whole payload once, a value is decoded twice. For example, "%2520"
     * becomes "%20" and then a space. Any "+" inside an object's JSON also turns into a space.
     */
    private String getStringParam(JsonObject jsonObject, String name) {
        if (jsonObject == null) {
            return "";
        }
        String result = jsonObject.has(name) && !jsonObject.get(name).isJsonNull() ?
                (jsonObject.get(name).isJsonObject() ? GsonHolder.getGson().toJson(jsonObject.get(name).getAsJsonObject()) : jsonObject.get(name).getAsString())
                : "";
        result = decodeUrl(result);
        return result;
    }

    /**
     * Invalid input, such as a stray "%zz" escape, throws inside URLDecoder. That failure is
     * swallowed and returns an empty string, so callers cannot tell it apart from an absent value.
     */
    private String decodeUrl(String str) {
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Unlike getStringParam, this has no JSON-null guard: a key present with a null value makes
     * getAsInt throw.
     */
    private int getIntParam(JsonObject jsonObject, String name, int defaultValue) {
        int result = jsonObject.has(name) ? jsonObject.get(name).getAsInt() : defaultValue;
        return result;
    }

    /**
     * An absent key gives false. A present value is converted by Gson, so both true and the string
     * "true" give true.
     */
    private boolean getBoolParam(JsonObject jsonObject, String name) {
        boolean result = jsonObject.has(name) ? jsonObject.get(name).getAsBoolean() : false;
        return result;
    }

    /**
     * With no target, a chooser is shown and the single listener above serves every choice. A
     * recognised target, compared case-insensitively, shares directly with a listener that behaves
     * the same. A non-empty target that matches none of the names does nothing, and no callback
     * runs.
     */
    private void share(String shareTarget, String title, String description,
                       String targetUrl, String imageUrl, String type,
                       final String successCallbackName, final String cancelCallbackName) {
        // One content object is shared by every share path, so the chooser's choices all send the
        // same title, summary, image and link.
        final ShareManager.ShareContent2 shareContent = new ShareManager.ShareContent2();
        shareContent.imageUrl = imageUrl;
        shareContent.summary = description;
        shareContent.title = title;
        shareContent.targetUrl = targetUrl;
        final ShareManager.ShareResultListener listener = new ShareManager.ShareResultListener() {
            @Override
            public void onShareSuccess() {
                Logger.info("share succ");
                invokeJsCallback(webView, successCallbackName, null);
            }

            @Override
            public void onShareFailed() {
                Logger.info("share cancel");
                invokeJsCallback(webView, cancelCallbackName, null);
            }
        };
        // An empty target lets the user pick a channel from the share dialog.
        if (TextUtils.isEmpty(shareTarget)) {
            ShareManager.getInstance().showShareDialog(host.getHostActivity(), new ShareManager.ShareDialogListener() {
                @Override
                public void onWechatShare() {
                    ShareManager.getInstance().shareToWechat(host.getHostActivity(), shareContent, false, listener);
                }

                @Override
                public void onWechatCircleShare() {
                    ShareManager.getInstance().shareToWechat(host.getHostActivity(), shareContent, true, listener);
                }

                @Override
                public void onQqShare() {
                    Logger.info("share succ");
                    ShareManager.getInstance().shareToQQ(host.getHostActivity(), shareContent, false, listener);
                }

                @Override
                public void onWeiboShare() {
                    Logger.info("share succ");
                    ShareManager.getInstance().shareToWeibo(host.getHostActivity(), shareContent, listener);

                }

                @Override
                public void onXueqiuShare() {
                    ShareManager.getInstance().shareToXueqiu(host.getHostActivity(), shareContent, listener);
                }

                @Override
                public void onMoreShare() {
                    ShareManager.getInstance().shareByIntent(host.getHostActivity(), shareContent, listener);
                }
            });
        } else if ("friendcircle".equals(shareTarget.toLowerCase())) {
            //微信朋友圈
            ShareManager.getInstance().shareToWechat(host.getHostActivity(), shareContent, true, new ShareManager.ShareResultListener() {
                @Override
                public void onShareSuccess() {
                    Logger.info("share succ");
                    invokeJsCallback(webView, successCallbackName, null);
                }

                @Override
                public void onShareFailed() {
                    Logger.info("share cancel");
                    invokeJsCallback(webView, cancelCallbackName, null);
                }

            });
        } else if ("wechat".equals(shareTarget.toLowerCase())) {
            //微信好友
            ShareManager.getInstance().shareToWechat(host.getHostActivity(), shareContent, false, new ShareManager.ShareResultListener() {
                @Override
                public void onShareSuccess() {
                    Logger.info("share succ");
                    invokeJsCallback(webView, successCallbackName, null);
                }

                @Override
                public void onShareFailed() {
                    Logger.info("share cancel");
                    invokeJsCallback(webView, cancelCallbackName, null);
                }
            });
        } else if ("qq".equals(shareTarget.toLowerCase())) {
            //QQ好友
            ShareManager.getInstance().shareToQQ(host.getHostActivity(), shareContent, false, new ShareManager.ShareResultListener() {
                @Override
                public void onShareSuccess() {
                    Logger.info("share succ");
                    invokeJsCallback(webView, successCallbackName, null);
                }

                @Override
                public void onShareFailed() {
                    Logger.info("share cancel");
                    invokeJsCallback(webView, cancelCallbackName, null);
                }
            });
        } else if ("qzone".equals(shareTarget.toLowerCase())) {
            //QQ空间
            ShareManager.getInstance().shareToQQ(host.getHostActivity(), shareContent, true, new ShareManager.ShareResultListener() {
                @Override
                public void onShareSuccess() {
                    Logger.info("share succ");
                    invokeJsCallback(webView, successCallbackName, null);
                }

                @Override
                public void onShareFailed() {
                    Logger.info("share cancel");
                    invokeJsCallback(webView, cancelCallbackName, null);
                }
            });
        } else if ("xueqiu".equals(shareTarget.toLowerCase())) {
            //雪球
            ShareManager.getInstance().shareToXueqiu(host.getHostActivity(), shareContent, new ShareManager.ShareResultListener() {
                @Override
                public void onShareSuccess() {
                    Logger.info("share succ");
                    invokeJsCallback(webView, successCallbackName, null);
                }

                @Override
                public void onShareFailed() {
                    Logger.info("share cancel");
                    invokeJsCallback(webView, cancelCallbackName, null);
                }
            });
        } else if ("others".equals(shareTarget.toLowerCase())) {
            //其他APP
            ShareManager.getInstance().shareByIntent(host.getHostActivity(), shareContent, new ShareManager.ShareResultListener() {
                @Override
                public void onShareSuccess() {
                    Logger.info("share succ");
                    invokeJsCallback(webView, successCallbackName, null);
                }

                @Override
                public void onShareFailed() {
                    Logger.info("share cancel");
                    invokeJsCallback(webView, cancelCallbackName, null);
                }
            });
        }
    }

    /**
     * Builds a javascript: snippet that calls the named function through setTimeout with a delay
     * of 0, so it runs on a later turn of the page's event loop. A null params gives a bare call
     * such as cb(). Otherwise the value is URL-encoded and single-quoted, giving for example
     * cb('ok'). This means the page must decode the argument. An empty name skips the call.
     */
    @SuppressLint("NewApi")
    public void invokeJsCallback(WebView webView, String name, String params) {
        if (name == null || name.length() == 0) {
            return;
        }
        try {
            String url = "javascript:setTimeout(function(){%s(%s)}, 0)";
            // Encoding the argument before quoting keeps quotes and other reserved characters in
            // the value from breaking out of the JavaScript string literal.
            url = String.format(url, name,
                    params == null ? "" : String.format("'%s'", UrlUtils.urlEncode(params)));

            // evaluateJavascript exists from API 19. Older systems run the same snippet by loading
            // it as a javascript: URL, which is why the NewApi lint warning is suppressed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(url, null);
            } else {
                webView.loadUrl(url);
            }
        } catch (Throwable e) {
            Logger.error("JSBridge", String.format("evaluate:%s(%s)", name, params));
            Logger.error("JSBridge", e);
        }
    }

    //带确认按钮提示
    public void showAlert(String title, String message, final String successCallbackName, String buttonTitle) {
        // The dialog is attached to the app's current base activity, not to the host page's
        // activity. If there is none, or it is finishing, no dialog appears and no callback fires.
        Activity activity = ActivityHandler.getInstance().getBaseActivity();
        if (activity == null || activity.isFinishing())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);

        // An empty button title falls back to the confirm string resource.
        builder.setPositiveButton(FundStringUtil.isEmpty(buttonTitle) ? activity.getString(R.string.confirm) : buttonTitle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                invokeJsCallback(webView, successCallbackName, null);
            }
        });
        builder.show();
    }

    /**
     * Shows a two-button dialog. The cancel callback fires on the negative button and also when
     * the dialog is cancelled by back or by touching outside, so the page hears back either way.
     */
    public void showConfirm(String title, String message,
                            final String successCallbackName,
                            final String cancelCallbackName,
                            String successButton,
                            String cancelButton) {

        Activity activity = ActivityHandler.getInstance().getBaseActivity();
        if (activity == null || activity.isFinishing())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(FundStringUtil.isEmpty(successButton) ? activity.getString(R.string.confirm) : successButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                invokeJsCallback(webView, successCallbackName, null);
            }
        })
                .setNegativeButton(FundStringUtil.isEmpty(cancelButton) ? activity.getString(R.string.cancel) : cancelButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        invokeJsCallback(webView, cancelCallbackName, null);
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                invokeJsCallback(webView, cancelCallbackName, null);
            }
        });
        builder.show();
    }

    public void showActionSheet(String title, String message,
                                final String successCallbackName,
                                final String cancelCallbackName,
                                String successButton,
                                String cancelButton,
                                String placeholder) {
        // Uses the same activity lookup as showAlert, so a missing or finishing activity silently
        // drops the request.
        Activity activity = ActivityHandler.getInstance().getBaseActivity();
        if (activity == null || activity.isFinishing())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(title);
        builder.setMessage(message);

        final EditText editText = new EditText(activity);
        editText.setHint(placeholder);
        builder.setView(editText);
        // A non-cancelable dialog ignores the back key and outside touches, so the page normally
        // gets its answer through one of the two buttons.
        builder.setCancelable(false);

        builder.setPositiveButton(FundStringUtil.isEmpty(successButton) ? activity.getString(R.string.confirm) : successButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text typed in the field is sent as the success argument and is URL-encoded
                // by invokeJsCallback.
                invokeJsCallback(webView, successCallbackName, editText.getText().toString());
            }
        })
                .setNegativeButton(FundStringUtil.isEmpty(cancelButton) ? activity.getString(R.string.cancel) : cancelButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        invokeJsCallback(webView, cancelCallbackName, null);
                    }
                });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                invokeJsCallback(webView, cancelCallbackName, null);
            }
        });
        builder.show();
    }

    /**
     * Sends a request on behalf of the page and reports the outcome through up to three callbacks.
     * The complete callback always runs after either the error path or the success path.
     */
    public void request(String urlString, String method,
                        int timeOut, String data,
                        final String successCallbackName,
                        final String completeCallbackName,
                        final String errorCallbackName) {
        // data arrives as a JSON string. An empty string parses to null and yields an empty
        // parameter map, while malformed JSON throws from Gson.
        JsonObject jsonObject = GsonHolder.getGson().fromJson(data, JsonObject.class);
        Map<String, String> map = null;
        if (jsonObject != null && !jsonObject.isJsonNull()) {
            map = new HashMap<>();
            Set<Map.Entry<String, JsonElement>> entry = jsonObject.entrySet();
            Iterator<Map.Entry<String, JsonElement>> iterable1 = entry.iterator();
            while (iterable1.hasNext()) {
                Map.Entry<String, JsonElement> j = iterable1.next();
                // Primitives are sent as their string form and anything else as its JSON text. For
                // example, {"id":5,"tags":[1,2]} becomes id="5" and tags="[1,2]", and a JSON null
                // value becomes "null".
                if (j.getValue() != null && j.getValue().isJsonPrimitive()) {
                    map.put(j.getKey(), j.getValue().getAsString());
                } else {
                    map.put(j.getKey(), GsonHolder.getGson().toJson(j.getValue()));
                }
            }
        } else {
            map = new HashMap<>();
        }

        ApiCallback<JsonElement> apiCallback = new ApiCallback<JsonElement>() {
            @Override
            public void onError(VolleyError error) {
                // Transport errors give the page a localized network error text, not the Volley
                // error details.
                invokeJsCallback(webView, errorCallbackName, ResourceUtil.getString(R.string.network_erro));
                invokeJsCallback(webView, completeCallbackName, null);
            }

            @Override
            public void onFailure(int errorMessage, String message) {
                // Business failures pass the server message to the error callback after the base
                // class handling.
                super.onFailure(errorMessage, message);
                invokeJsCallback(webView, errorCallbackName, message);
                invokeJsCallback(webView, completeCallbackName, null);
            }

            @Override
            public void onSuccess(JsonElement result) {
                // A null result skips the success callback but still fires complete.
                if (result != null) {
                    invokeJsCallback(webView, successCallbackName, result.toString());
                }
                invokeJsCallback(webView, completeCallbackName, null);
            }
        };

        // Hands the URL, method and flattened parameters to the user API, which calls one of the
        // three handlers above.
        FundHttpManager.getInstance().getUserApi().requestWithMethod(urlString, method, map, apiCallback);
    }

    /**
     * 界面进入显示时的回调
     */
    public void notifyViewDidAppear() {
        // The name is a whole guarded statement, so nothing fails when the page defines no
        // handler. Because params is non-null, the generated code also ends with a trailing quoted
        // empty argument after the statement.
        invokeJsCallback(webView, "window.viewDidAppear && window.viewDidAppear();", "");
    }

    /**
     * 界面进入消失时的回调
     */
    public void notifyViewDidDisappear() {
        // Also hides any loading dialog the page left open, so the spinner does not stay on screen
        // after the view has gone.
        invokeJsCallback(webView, "window.viewDidDisappear && window.viewDidDisappear();", "");
        hideLoading();
    }

    /**
     * Exposes the host page's activity to callers that hold only the bridge.
     */
    public Activity getHostActivity() {
        return host.getHostActivity();
    }
}
