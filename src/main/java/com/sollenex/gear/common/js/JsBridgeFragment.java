/*
 * Hosts a web page in a fragment and forwards its lifecycle, menu, result and permission events to
 * the session's callback controller. At construction it takes the current session and copies its
 * callback, handler maps and view provider. onCreateView inflates the content once, and
 * onViewCreated then binds the provider's views, configures WebSettings, loads the first URL and
 * installs the page listener. Each URL the page opens goes through shouldOverrideUrlLoading: the
 * controller, bridge handlers, tel:, intent: and finally external apps. Native code calls back
 * into the page through BridgeAdapter.
 */
package com.sollenex.gear.common.js;

import androidx.collection.ArrayMap;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.rensara.design.web.SnowballWebView;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.gear.common.util.JsStringUtils;
import com.sollenex.temp.classes.BaseFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * Implements the permission callbacks so results reported through that library reach the
 * controller, unless the fragment is no longer usable.
 */
@SuppressLint("SetJavaScriptEnabled")
public class JsBridgeFragment extends BaseFragment implements pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {

    /**
     * Session callback that receives lifecycle, page and menu events; it is nulled in onDestroy,
     * so most uses check it for null first.
     */
    private SnowballWebCallback controller;
    private ContentViewProvider viewProvider;

    /**
     * Handlers looked up by plain names, by js: bridge payloads and by whole URLs in dispatchUrl.
     */
    private ArrayMap<String, JsHandler> handlers;
    /**
     * Handlers for xy and dj bridge calls, looked up by prefixed keys such as "xy_share".
     */
    private ArrayMap<String, JsHandler> prefixHandlers;
    /**
     * Schemes whose bridge calls use prefixHandlers and prefixed keys; any URL whose text starts
     * with one of these letters also counts as a bridge URL.
     */
    private static final java.util.List<String> allowedPrefixes = new java.util.ArrayList<>();

    static {
        allowedPrefixes.add("xy");
        allowedPrefixes.add("dj");
    }
    private SnowballWebView webView;
    private View loadingView;
    private View errorLayout;
    /**
     * True from showError until a retry or showContent; while it is set, a finished page load does
     * not hide the error layout.
     */
    private boolean errorShown;
    private View contentView;
    /**
     * Session taken once from SnowballWebSessionManager at construction; when it is null,
     * onCreate, onCreateView and onViewCreated finish the activity.
     */
    private final UrlSession params;
    /**
     * Handle passed to handlers and page listeners; set to null in onDestroy, after which
     * shouldOverrideUrlLoading lets the WebView load URLs itself.
     */
    private JsBridgeHost bridgeContext;
    private View topView;
    /**
     * Set when onCreateView inflates a new content view, so onViewCreated binds and configures
     * that view exactly once and then clears the flag.
     */
    private boolean pendingSetup;

    /**
     * Exposes the fragment to handlers and listeners; each call delegates to the fragment's own
     * methods or to its activity.
     */
    private class BridgeAdapter implements JsBridgeHost {

        @Override
        public void callJs(String url, String tag) {
            JsBridgeFragment.this.callJs(url, tag);
        }

        @Override
        public void loadUrl(String url) {
            JsBridgeFragment.this.openUrl(url);
        }

        @Override
        public Activity getActivity() {
            return JsBridgeFragment.this.getActivity();
        }

        /**
         * Calls the page function named by message with no argument, through callJs.
         */
        @Override
        public void showToast(String message) {
            JsBridgeFragment.this.callJs(message, null);
        }

        /**
         * Calls the function named by message with filtered as its single quoted string argument.
         */
        @Override
        public void runScript(String message, String filtered) {
            JsBridgeFragment.this.callJs(message, filtered);
        }

        @Override
        public View getWebView() {
            return JsBridgeFragment.this.webView;
        }

        @Override
        public void setPageTitle(String title) {
            if (JsBridgeFragment.this.getActivity() != null) {
                JsBridgeFragment.this.getActivity().setTitle(title);
            }
        }

        /**
         * True runs the page's window.viewDidAppear and false its viewDidDisappear; the && guard
         * skips pages that do not define them.
         */
        @Override
        public void setLoading(boolean loading) {
            String code = loading ? "window.viewDidAppear && window.viewDidAppear();" : "window.viewDidDisappear && window.viewDidDisappear();";
            JsBridgeFragment.this.evaluateScript(code);
        }
    }

    /**
     * Construction reads the session, so the wanted session must already be current in
     * SnowballWebSessionManager when this fragment is created.
     */
    public JsBridgeFragment() {
        bridgeContext = new BridgeAdapter();
        pendingSetup = false;
        params = SnowballWebSessionManager.getInstance().getCurrentSession();
        initController();
    }

    /**
     * Copies the session's callback, handler maps and view provider into fields; with no session
     * they all stay null.
     */
    private void initController() {
        if (!checkParams()) {
            return;
        }

        controller = params.getCallback();
        handlers = params.getHandlers();
        viewProvider = params.getContainerProvider();
        prefixHandlers = params.getScopedHandlers();

        LogManager.instance.debug("init() mHandlers toJson = " + GsonHolder.instance.getGson().toJson(handlers.keySet()));
    }

    private boolean checkParams() {
        if (params == null) {
            LogManager.instance.error("check() mParam is null!");
            return false;
        }
        return true;
    }

    /**
     * Creates a fragment with an options menu.
     *
     * @return the new fragment
     */
    public static JsBridgeFragment newInstance() {
        JsBridgeFragment fragment = new JsBridgeFragment();
        fragment.setHasOptionsMenu(true);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tells the controller, in this order, about the activity, the session event, the URL as
        // title, onLowMemory and the ready bridge host; without a session or controller the
        // activity is finished instead.
        if (checkParams() && controller != null) {
            controller.onActivityCreated(getActivity());
            controller.onEventReceived(params.getEvent());
            controller.setTitle(params.getUrl());
            controller.onLowMemory();
            controller.onHostReady(bridgeContext);
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (checkParams() && viewProvider != null) {
            // The content view is inflated only once per fragment instance; a later onCreateView
            // returns the cached view without setting pendingSetup again.
            if (contentView == null) {
                pendingSetup = true;
                contentView = viewProvider.createContentView(inflater);
                if (contentView == null) {
                    // A provider that returns null stops view creation with an exception.
                    throw new IllegalArgumentException("getContentView must not be null!");
                }
            }
            return contentView;
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
        return null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!checkParams() || controller == null || viewProvider == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        // Runs only right after a fresh inflation; bindViews must come first because the later
        // steps use webView and errorLayout.
        if (pendingSetup) {
            controller.onPause();
            bindViews();
            configureWebSettings();
            bindRetry();
            pendingSetup = false;
        }
    }

    /**
     * Gives the WebView the back press first; returns false when there is no WebView yet or
     * handleBack returns false.
     */
    public boolean canGoBack() {
        return webView != null && webView.handleBack();
    }

    /**
     * Fetches views from the provider; topView may be null, but the web, error and loading views
     * must exist, otherwise an IllegalArgumentException is thrown after the controller has already
     * received topView.
     */
    private void bindViews() {
        webView = viewProvider.getWebView();
        errorLayout = viewProvider.getErrorLayout();
        loadingView = viewProvider.getLoadingView();
        topView = viewProvider.getTopView();

        controller.onViewCreated(topView);
        if (webView == null) {
            throw new IllegalArgumentException("getWebView must not be null!");
        }
        if (errorLayout == null) {
            throw new IllegalArgumentException("getErrorLayout must not be null!");
        }
        if (loadingView == null) {
            throw new IllegalArgumentException("getLoadingView must not be null!");
        }

        // Reached only once all three required views are present.
        controller.onWebViewReady(webView);
    }

    private void configureWebSettings() {
        final WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            webSettings.setJavaScriptEnabled(true);
            // No-cache is the starting mode; loadInitialUrl switches to LOAD_DEFAULT when the
            // session has no page listener.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setAllowFileAccess(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setDomStorageEnabled(true);
            webSettings.setGeolocationEnabled(true);
            webSettings.setSavePassword(false);
            webSettings.setTextZoom(100);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            // Appends the session title to the default user agent, so a default agent "UA" and
            // title "App/2" give "UA App/2"; an empty title leaves it unchanged.
            final String oldUA = webSettings.getUserAgentString();
            if (!TextUtils.isEmpty(params.getTitle())) {
                webSettings.setUserAgentString(oldUA + " " + (params.getTitle()));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webSettings.setMediaPlaybackRequiresUserGesture(false);
            }
        }

        // Loads the first page, then installs the listener that drives error display, progress and
        // URL routing.
        loadInitialUrl();

        setWebListener();
    }

    /**
     * Without a page listener the URL goes through controller.filterUrl and openUrl, or is posted
     * with the session's post data; with a listener, that listener decides what to load.
     */
    private void loadInitialUrl() {
        final String url = params.getUrl();

        final JsBridge connector = params.getPageListener();

        if (connector == null) {
            final WebSettings webSettings = webView.getSettings();
            if (webSettings != null) {
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            }
            if (params.getPostData() == null) {
                openUrl(controller.filterUrl(url));
            } else {
                // The post-data path skips filterUrl and openUrl, so controller.onPageFinished is
                // not called for it.
                webView.loadWithPostData(params.getUrl(), params.getPostData());
            }
        } else {
            connector.invoke(bridgeContext, url);
        }
    }

    private void setWebListener() {
        final com.rensara.design.web.WebViewListener listener = new com.rensara.design.web.WebViewListener() {
            @Override
            public void onPageError(@Nullable String url, @Nullable Integer errorCode, @Nullable String description,
                           boolean forMainFrame) {
                // Only a main-frame load failing with ERR_INTERNET_DISCONNECTED shows the error
                // layout; other errors are just logged.
                if (forMainFrame && !TextUtils.isEmpty(description)
                        && description.contains("ERR_INTERNET_DISCONNECTED")) {
                    showError();
                }
                LogManager.instance.error("onPageError() url = " + url + " ,errorCode = " + errorCode + ", desc = " + description
                        + ", isMainFrame = " + forMainFrame);
            }

            @Override
            public void onReceivedTitle(@Nullable String title) {
                if (getActivity() != null) {
                    getActivity().setTitle(title);
                }
            }

            @Override
            public void onProgressChanged(int progress) {
                if (controller != null) {
                    controller.onStatusChanged(progress);
                }
            }

            @Override
            public void onPageStarted() {

            }

            @Override
            public void onPageFinished() {
                // A shown error stays visible until a retry, because showContent would otherwise
                // hide it.
                if (!errorShown) {
                    showContent();
                }
            }

            @Override
            public void onHideCustomView() {

            }

            @Override
            public boolean shouldOverrideUrlLoading(@Nullable String url) {
                // Returning false lets the WebView load the URL itself; this happens for null
                // URLs, after onDestroy, and when the fragment is detached or its activity is
                // finishing.
                if (url == null || bridgeContext == null || isUnavailable()) {
                    return false;
                }
                // The controller gets the first chance, then the bridge handlers; either one
                // returning true stops routing here.
                if (controller != null && controller.onUrlLoading(url)) {
                    return true;
                }
                if (dispatchUrl(bridgeContext, url)) {
                    return true;
                }
                // intent: links are always reported as handled, whether or not an app could be
                // started; failures are only logged.
                if (url.startsWith("intent:")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        // forbid launching activities without BROWSABLE category
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // forbid explicit call
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                        // start the activity by the intent
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        LogManager.instance.error(e);
                    }
                    return true;
                }
                // Any URL starting with http, which includes https, or ftp is left to the
                // controller; its false lets the WebView load it.
                if (url.startsWith("http") || url.startsWith("ftp")) {
                    return controller.onJsCall(url, bridgeContext);
                }
                // Any other scheme, such as mailto:, is offered to the system as ACTION_VIEW and
                // always reported as handled.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    LogManager.instance.error(e);
                }
                return true;
            }

            @Override
            public void onDownloadStart(@Nullable String url, @Nullable String userAgent, @Nullable String contentDisposition, @Nullable String mimetype, @Nullable Long contentLength) {
                // Downloads are dropped silently once the fragment is unusable.
                if (isUnavailable()) {
                    return;
                }
                if (controller != null) {
                    controller.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
                }
            }

            @Override
            public boolean onShowFileChooser(@Nullable WebView view, @Nullable ValueCallback<Uri[]> filePathCallback, @Nullable WebChromeClient.FileChooserParams fileChooserParams) {
                if (controller != null) {
                    controller.onShowFileChooser(filePathCallback, fileChooserParams);
                }
                // Returning true tells the WebView the chooser is handled, so the controller is
                // expected to answer filePathCallback.
                return true;
            }

            @Override
            public void onShowCustomView(@Nullable View view, @Nullable WebChromeClient.CustomViewCallback callback) {

            }

            @Override
            public boolean onJsAlert(@Nullable WebView view, @Nullable String url, @Nullable String message, @Nullable JsResult result) {
                // Returning false leaves alerts, confirms and prompts to the WebView's default
                // behaviour.
                return false;
            }

            @Override
            public boolean onJsConfirm(@Nullable WebView view, @Nullable String url, @Nullable String message, @Nullable JsResult result) {
                return false;
            }

            @Override
            public boolean onJsPrompt(@Nullable WebView view, @Nullable String url, @Nullable String message, @Nullable String defaultValue, @Nullable JsPromptResult result) {
                return false;
            }

            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(@org.jetbrains.annotations.Nullable WebView view, @org.jetbrains.annotations.Nullable WebResourceRequest request, @org.jetbrains.annotations.Nullable WebResourceResponse errorResponse) {

            }
        };
        webView.setListener(listener);
    }

    /**
     * Notifies the controller through onPageFinished before handing the URL to the WebView; it
     * needs bindViews to have set webView first.
     */
    private void openUrl(String url) {
        if (!checkParams()) {
            return;
        }
        LogManager.instance.info("loadUrl() url = " + url);
        controller.onPageFinished(url);
        webView.setUrl(url);
    }

    /**
     * Dispatches a url: js bridge calls first, then tel: links, registered handlers and the navigation listener.
     */
    private boolean dispatchUrl(JsBridgeHost context, String url) {
        // URLs that isJsUrl accepts are consumed by matchJsCall even when no handler matches.
        if (matchJsCall(context, url)) {
            return true;
        }
        // tel: only opens the dialer and is reported as handled even if starting it fails.
        if (url.startsWith("tel:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                context.getActivity().startActivity(intent);
            } catch (Exception e) {
                LogManager.instance.error(e);
            }
            return true;
        }
        // Whole-URL lookup: a handler registered under the exact URL can claim it; if it returns
        // false or throws, the navigation listener decides.
        final JsHandler b = handlers.get(url);
        if (b != null) {
            if (invokeHandler(b, context, url)) {
                return true;
            }
        }

        // With no navigation listener, false lets the caller continue with its own checks.
        final JsNavigationListener listener = params.getNavigationListener();
        if (listener != null) {
            return listener.shouldOverrideUrlLoading(context, url);
        }
        return false;
    }

    private boolean matchJsCall(JsBridgeHost context, String url) {
        if (!isJsUrl(url)) {
            return false;
        }
        String protocolUsed = extractScheme(url);
        int sep = resolveScheme(url);
        if (sep < 0) {
            return false;
        }
        String realData = url.substring(sep);
        try {
            // The payload is percent-decoded; if decoding fails, the raw text is kept.
            realData = URLDecoder.decode(realData, "utf-8");
        } catch (UnsupportedEncodingException e) {
            LogManager.instance.error(e);
        }
        LogManager.instance.debug("matchUrl() data = " + realData);

        ArrayMap<String, JsHandler> jsHandlers = handlersFor(protocolUsed);
        // A payload that does not start with "{" is used as the handler name; the handler's result
        // is ignored and the URL is consumed either way.
        if (!realData.startsWith("{")) {
            final JsHandler b = jsHandlers.get(resolveKey(protocolUsed, realData));
            if (b != null) {
                invokeHandler(b, context, realData);
            }
            return true;
        }
        final JsonObject jsonObject;
        try {
            // Malformed JSON is logged and the URL is still consumed.
            jsonObject = new Gson().fromJson(realData, JsonObject.class);
        } catch (JsonParseException e) {
            LogManager.instance.error(e);
            return true;
        }
        // A JSON payload with a name field is routed by that name, so {"name":"pay"} under js:
        // uses key "pay", yet the handler still receives the whole JSON text; without a name
        // field, the whole JSON string is the key.
        if (jsonObject.has("name")) {
            final JsHandler b = jsHandlers.get(resolveKey(protocolUsed, jsonObject.get("name").getAsString()));
            if (b != null) {
                if (invokeHandler(b, context, realData)) {
                    return true;
                }
            }
        } else {
            final JsHandler b = jsHandlers.get(resolveKey(protocolUsed, realData));
            if (b != null) {
                if (invokeHandler(b, context, realData)) {
                    return true;
                }
            }
        }
        // Reached when no handler accepts the call; the URL is still consumed.
        return true;
    }

    /**
     * Exceptions from a handler are logged and count as not handled.
     */
    private static boolean invokeHandler(JsHandler handler, JsBridgeHost ctx, String data) {
        try {
            boolean handle = handler.handle(ctx, data);
            LogManager.instance.debug("handle() jsbridge data = " + data + " handle = " + handle);
            if (handle) {
                return true;
            }
        } catch (Exception e) {
            LogManager.instance.error(e);
        }
        return false;
    }

    /**
     * Only listed schemes get a prefix: ("xy", "share") gives "xy_share", while ("", "share")
     * stays "share".
     */
    private static String resolveKey(String protocol, String payload) {
        String handlerKey = payload;
        if (allowedPrefixes.contains(protocol)) {
            handlerKey = protocol + "_" + payload;
        }
        return handlerKey;
    }

    /**
     * Empty or unlisted schemes use handlers; xy and dj use prefixHandlers.
     */
    private ArrayMap<String, JsHandler> handlersFor(String protocol) {
        ArrayMap<String, JsHandler> jsHandlers = handlers;
        if (TextUtils.isEmpty(protocol)) {
            jsHandlers = handlers;
        } else if (allowedPrefixes.contains(protocol)) {
            jsHandlers = prefixHandlers;
        }
        return jsHandlers;
    }

    private static boolean isJsUrl(String url) {
        if (url.startsWith("js:") || url.startsWith("js://")) {
            return true;
        }
        for (String a : allowedPrefixes) {
            if (url.startsWith(a)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the text before the first colon only when it is a listed scheme; "js:foo" and URLs
     * without a colon give "".
     */
    private static String extractScheme(String url) {
        String protocol = "";
        String[] split = url.split(":", 2);
        if (split.length != 2) {
            return protocol;
        }
        protocol = split[0];
        if (!allowedPrefixes.contains(protocol)) {
            protocol = "";
        }
        return protocol;
    }

    private static int resolveScheme(String url) {
        int sep = url.indexOf("://");
        if (sep > 0) {
            sep += 3;
        } else {
            sep = 1 + url.indexOf(":");
        }
        return sep;
    }

    /*****************************************************************************************************************************
     * 错误页逻辑封装
     *****************************************************************************************************************************/
    private void bindRetry() {
        // Tapping the error layout retries the load.
        errorLayout.setOnClickListener(v -> onRetryClick(v));
    }

    /**
     * Clears the error flag before reloading so the next finished load can hide the error layout,
     * and shows the loading view in the meantime.
     */
    private void onRetryClick(View v) {
        errorShown = false;
        errorLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        webView.reloadPage();
    }

    /**
     * Called on each finished load while no error is shown.
     */
    private void showContent() {
        errorShown = false;
        errorLayout.setVisibility(View.GONE);
        hideLoadingDelayed();
    }

    private void showError() {
        errorShown = true;
        errorLayout.setVisibility(View.VISIBLE);
        hideLoadingDelayed();
    }

    /**
     * Does nothing when the loading view is already hidden; otherwise hides it 500 ms later.
     */
    private void hideLoadingDelayed() {
        if (loadingView.getVisibility() != View.VISIBLE) {
            return;
        }
        loadingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        }, 500);
    }

    private void evaluateScript(String script) {
        try {
            // Wrapping the script in setTimeout(..., 0) runs it in a later JavaScript task instead
            // of inside the current evaluation.
            String code = String.format("javascript:setTimeout(function(){%s}, 0)", script);
            webView.evaluateScript(code, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    logEvalResult(value);
                }
            });
        } catch (Throwable e) {
            // Any failure from the WebView is logged and not rethrown.
            LogManager.instance.error(String.format("evaluate:%s", script), e);
        }
    }

    private static void logEvalResult(String value) {
        LogManager.instance.debug("onReceiveValue() value = " + value);
    }

    /**
     * Calls the JS function {@code funName}, passing {@code message} as a quoted string when present.
     */
    private void callJs(String funName, String message) {
        // A null or empty function name does nothing.
        if (funName == null || funName.length() == 0) {
            return;
        }
        String script;
        try {
            // The message is escaped and quoted, so funName "onPay" with message "ok" gives
            // javascript:setTimeout(function(){onPay("ok")}, 0), and a null message gives onPay().
            script = String.format("javascript:setTimeout(function(){%s(%s)}, 0)", funName,
                    message == null ? "" : String.format("\"%s\"", JsStringUtils.escape(message)));
            webView.evaluateScript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    logCallResult(value);
                }
            });
        } catch (Throwable e) {
            LogManager.instance.error(String.format("evaluate:%s", funName, message), e);
        }
    }

    private static void logCallResult(String value) {
        LogManager.instance.debug("onReceiveValue() value = " + value);
    }

    public void onBack() {
        if (controller != null) {
            controller.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Failures while saving state are logged instead of propagating out of the save.
        try {
            super.onSaveInstanceState(outState);
            if (controller != null) {
                controller.onSaveInstanceState(outState);
            }
        } catch (Throwable e) {
            LogManager.instance.error(e);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        try {
            super.onViewStateRestored(savedInstanceState);
            // The controller restores only when there is saved state.
            if (savedInstanceState != null && controller != null) {
                controller.onRestoreInstanceState(savedInstanceState);
            }
        } catch (Throwable e) {
            LogManager.instance.error(e);
        }
    }

    /**
     * The fragment's onResume maps to the controller's onStart, and onPause maps to its onStop.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (controller != null) {
            controller.onStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (controller != null) {
            controller.onStop();
        }
    }

    /**
     * Releases in order: the bridge host, the controller, the session state via reset, then the
     * WebView after clearing its listener and detaching it from its parent.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        bridgeContext = null;
        if (controller != null) {
            controller.onDestroy();
            controller = null;
        }
        if (params != null) {
            params.reset();
        }
        if (webView != null) {
            webView.setListener(null);
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.release();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The controller adds its items before the base class does.
        if (controller != null) {
            controller.onCreateOptionsMenu(menu, inflater);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The controller's return value is not used; the base class result is returned.
        if (controller != null) {
            controller.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (controller != null) {
            controller.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (controller != null) {
            controller.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * True once the fragment has no activity, the activity is finishing, or the fragment is being
     * removed or is not added.
     */
    private boolean isUnavailable() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing() || isRemoving() || !isAdded();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Permission results that arrive after the fragment became unusable are dropped.
        if (isUnavailable()) {
            return;
        }
        if (controller != null) {
            controller.onPermissionsGranted(requestCode, perms);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (isUnavailable()) {
            return;
        }
        if (controller != null) {
            controller.onPermissionsDenied(requestCode, perms);
        }
    }
}
