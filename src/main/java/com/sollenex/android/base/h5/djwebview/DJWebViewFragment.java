/*
 * Shows a web page inside a fragment, configured by the record that WebViewManager holds as
 * current when the fragment is built. That record supplies the page listener, the view provider
 * and the maps of JS handlers. onCreateView asks the provider for the content view once.
 * onViewCreated then binds the web, error and loading views, applies settings, loads the start
 * page and installs the event listener, in that order. Every navigation passes through
 * shouldOverrideUrlLoading: the listener decides first, then bridge URLs are matched against the
 * handler maps, then tel:, intent: and other non-web schemes are launched as activities. The inner
 * BridgeHost lets handlers reach the activity, load URLs and run JavaScript, while the error flag
 * and the loading and error views are shared state that page callbacks, retries and reloads
 * toggle.
 */
package com.sollenex.android.base.h5.djwebview;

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
import com.rensara.design.web.WebEventListener;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.ComponentLoader;
import com.sollenex.app.bridge.AppBridge;
import com.sollenex.gear.common.js.JsBridge;
import com.sollenex.gear.common.js.JsBridgeHost;
import com.sollenex.gear.common.js.JsHandler;
import com.sollenex.gear.common.js.JsNavigationListener;
import com.sollenex.gear.common.util.JsStringUtils;
import com.sollenex.methodProvider.PlaybackCallback;
import com.sollenex.temp.classes.BaseFragment;

import pub.devrel.easypermissions.EasyPermissions;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class DJWebViewFragment extends BaseFragment implements PlaybackCallback, EasyPermissions.PermissionCallbacks {

    /**
     * Scheme prefixes whose bridge URLs use the prefixed handler map with keys of the form
     * prefix_name; the static block fills the list once and the rest of the code only reads it.
     */
    private static final List<String> allowedPrefixes = new ArrayList<>();

    static {
        allowedPrefixes.add("xy");
        allowedPrefixes.add("dj");
    }

    /**
     * Read when the instance is constructed, so whatever record is current at that moment
     * configures this fragment; it can be null, which checkParams guards against in each lifecycle
     * step.
     */
    private final WebViewRecord params = WebViewManager.getInstance().getCurrentRecord();

    private DJOpenObservableWebView webView;
    private View errorLayout;
    private View loadingLayout;
    private View extraView;

    private DJWebViewProvider viewProvider;
    private DJWebViewListener pageDelegate;

    /**
     * Handlers looked up by the exact URL in handleUrl, and by bridge name when the bridge URL
     * carries no registered prefix.
     */
    private androidx.collection.ArrayMap<String, JsHandler> handlers;
    /**
     * Consulted only when the bridge URL's scheme is one of allowedPrefixes; its keys carry that
     * prefix, for example "dj_share".
     */
    private androidx.collection.ArrayMap<String, JsHandler> prefixedHandlers;
    private View contentView;
    /**
     * Set when a fresh content view is created and cleared once onViewCreated has finished setup,
     * so a view returned again from the cached contentView is not bound and configured a second
     * time.
     */
    private boolean needsSetup = false;
    /**
     * True while the error layout is up after a main-frame failure; onPageFinished hides the error
     * view only while this is false.
     */
    private boolean showingError;

    /**
     * Nulled in onDestroy; shouldOverrideUrlLoading checks it, so navigations that arrive after
     * destruction are left to the web view.
     */
    private JsBridgeHost bridgeHost = new BridgeHost();

    public DJWebViewFragment() {
        // Runs in the constructor, so the delegates and handler maps are copied from the record
        // before any lifecycle callback uses them.
        initHandlers();
    }

    /**
     * All four fields stay null when the record is missing, and each lifecycle step then finishes
     * the activity instead.
     */
    private void initHandlers() {
        if (!checkParams()) {
            return;
        }
        pageDelegate = params.getListener();
        handlers = params.getJsInterfaces();

        viewProvider = params.getContainerProvider();
        prefixedHandlers = params.getNamedJsInterfaces();
        LogManager.INSTANCE.debug("init() mHandlers toJson = " + GsonHolder.get().toJson(handlers));
    }

    private boolean checkParams() {
        if (params == null) {
            LogManager.INSTANCE.error("check() mParam is null!");
            return false;
        }
        return true;
    }

    /**
     * Enabling the options menu is what routes onCreateOptionsMenu and onOptionsItemSelected
     * through to the listener.
     */
    public static DJWebViewFragment newInstance() {
        DJWebViewFragment fragment = new DJWebViewFragment();
        fragment.setHasOptionsMenu(true);
        return fragment;
    }

    /**
     * A page of the url in the common web layout (SnowballWebPage) with the plain listener.
     */
    public static DJWebViewFragment newInstance(String url) {
        return WebViewBuilder.create(url).setContainerProvider(new SnowballWebPage()).setListener(new DJWebViewListener()).build();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a record or listener nothing can be shown, so the hosting activity is finished
        // instead.
        if (checkParams() && pageDelegate != null) {
            pageDelegate.onAttach(getActivity());
            pageDelegate.onH5Event(params.getEvent());
            pageDelegate.setPageTitle(params.getUrl());
            pageDelegate.onDestroy();
            pageDelegate.onJsEvent(bridgeHost);
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (checkParams() && viewProvider != null) {
            // The provider is asked only the first time; later calls return the same view, so the
            // web view and its loaded page survive view recreation.
            if (contentView == null) {
                needsSetup = true;
                contentView = viewProvider.createContentView(inflater);
                if (contentView == null) {
                    // A provider that returns no content view is treated as a configuration error.
                    throw new IllegalArgumentException("getContentView must not be null!");
                }
            }
            return contentView;
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (checkParams() && pageDelegate != null && viewProvider != null) {
            // Setup runs only after a fresh content view, and the order matters: bindViews fills
            // the view fields, setupWebSettings loads the page and sets the listener on the bound
            // web view, and setupErrorRetry needs errorLayout.
            if (needsSetup) {
                pageDelegate.onStart();
                bindViews();
                setupWebSettings();
                setupErrorRetry();
                needsSetup = false;
            }
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * The extra view may be null and is handed to the listener as is, but a missing web, error or
     * loading view throws.
     */
    private void bindViews() {
        webView = viewProvider.getWebView();
        errorLayout = viewProvider.getErrorLayout();
        loadingLayout = viewProvider.getLoadingLayout();
        extraView = viewProvider.getExtraView();
        pageDelegate.onViewCreated(extraView);

        if (webView == null) {
            throw new IllegalArgumentException("getWebView must not be null!");
        }
        if (errorLayout == null) {
            throw new IllegalArgumentException("getErrorLayout must not be null!");
        }
        if (loadingLayout == null) {
            throw new IllegalArgumentException("getLoadingView must not be null!");
        }
        pageDelegate.onWebViewReady(webView);
    }

    /**
     * Settings are applied before loadStartPage so the first request already uses them, and the
     * listener is installed afterwards on the same web view.
     */
    private void setupWebSettings() {
        WebSettings settings = webView.getSettings();
        if (settings != null) {
            settings.setJavaScriptEnabled(true);

            // Caching starts disabled; loadStartPage switches back to default caching when the
            // record has no JsBridge.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setAllowFileAccess(true);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(false);

            settings.setDomStorageEnabled(true);
            settings.setGeolocationEnabled(true);

            settings.setSavePassword(false);
            settings.setTextZoom(100);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            // When the record has a title it is appended after a single space to the default user
            // agent, so agent "A" with title "T" becomes "A T"; an empty title leaves the agent
            // unchanged.
            String agent = settings.getUserAgentString();
            if (!TextUtils.isEmpty(params.getTitle())) {
                settings.setUserAgentString(agent + " " + params.getTitle());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                settings.setMediaPlaybackRequiresUserGesture(false);
            }
        }
        loadStartPage();
        setupListener();
    }

    /**
     * With a JsBridge in the record, the URL is handed to it together with bridgeHost to load as
     * it sees fit. Otherwise the page is loaded directly: a GET of the listener's rewritten URL,
     * or a POST of the record's unrewritten URL with its post data.
     */
    private void loadStartPage() {
        String url = params.getUrl();
        JsBridge jsBridge = params.getJsHandler();
        if (jsBridge != null) {
            jsBridge.invoke(bridgeHost, url);
        } else {
            WebSettings settings = webView.getSettings();
            if (settings != null) {
                settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            }

            if (params.getPostData() == null) {
                openUrl(pageDelegate.rewriteUrl(url));
            } else {
                webView.loadPostUrl(params.getUrl(), params.getPostData());
            }
        }
    }

    private void setupListener() {
        webView.setListener(new WebEventListener() {

            // Returning false for alert, confirm and prompt leaves these dialogs to the web view's
            // default handling.
            @Override
            public boolean onJsAlert(@Nullable WebView view, @Nullable String url, @Nullable String message, @Nullable JsResult result) {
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

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // The request is always reported as handled; the listener receives the callback
                // through which the chosen files are delivered.
                if (pageDelegate != null) {
                    pageDelegate.onShowFileChooser(valueCallback, fileChooserParams);
                }
                return true;
            }

            @Override
            public void onReceivedTitle(String title) {
                if (getActivity() != null) {
                    getActivity().setTitle(title);
                }
            }

            @Override
            public void onProgressChanged(int newProgress) {
                if (pageDelegate != null) {
                    pageDelegate.onProgressChanged(newProgress);
                }
            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

            }

            @Override
            public void onHideCustomView() {

            }

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, Long contentLength) {
                // Downloads that start after the fragment has gone are dropped.
                if (isUnavailable()) {
                    return;
                }

                if (pageDelegate != null) {
                    pageDelegate.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
                }
            }

            @Override
            public void onPageStarted() {

            }

            @Override
            public void onPageFinished() {
                // A successful load clears the error view and hides loading, but not while a
                // main-frame error is showing, so a failed load keeps its error screen.
                if (!showingError) {
                    hideErrorView();
                }
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            }

            @Override
            public void onReceivedError(String url, Integer errorCode, String description, boolean isMainFrame) {
                // Only main-frame failures show the error view; failed subresources are just
                // logged.
                if (isMainFrame) {
                    showErrorView();
                }
                LogManager.INSTANCE.error("onPageError() url = " + url + " desc = " + description + "isMainFrame = " + isMainFrame);
            }

            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                // Order of handling: the listener's override, then handleUrl, then intent: URLs,
                // then any other non-web scheme, and finally the listener's onJsCall for http and
                // ftp URLs. Each step that returns true stops the web view from loading the URL.
                if (url != null && bridgeHost != null && !isUnavailable()) {

                    if (pageDelegate != null && pageDelegate.shouldOverrideUrl(url)) {
                        return true;
                    }

                    if (DJWebViewFragment.this.handleUrl(bridgeHost, url)) {
                        return true;
                    }

                    if (url.startsWith("intent:")) {
                        try {
                            // The intent is marked browsable and its component and selector are
                            // cleared, so it resolves only through intent filters. Parse or launch
                            // failures are logged, and the URL is consumed either way.
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory("android.intent.category.BROWSABLE");
                            intent.setComponent(null);
                            if (Build.VERSION.SDK_INT >= 15) {
                                intent.setSelector(null);
                            }
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            LogManager.INSTANCE.error(e);
                        }
                        return true;
                    }

                    // other schema
                    if (!(url.startsWith("http") || url.startsWith("ftp"))) {
                        // Any scheme not starting with http or ftp (https included in http), such
                        // as mailto:, is opened with ACTION_VIEW; a missing handler is logged and
                        // the URL is still consumed.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            LogManager.INSTANCE.error(e);
                        }
                        return true;
                    }

                    // http 开头的链接
                    return pageDelegate.onJsCall(url, bridgeHost);
                }
                // Reached for a null URL, after destruction, or when the activity or fragment is
                // unavailable; false lets the web view load the URL itself.
                return false;
            }
        });
    }

    /**
     * The listener is told about the URL before it is set on the web view; nothing happens without
     * a record.
     */
    private void openUrl(String url) {
        if (!checkParams()) {
            return;
        }

        LogManager.INSTANCE.info("loadUrl() url = " + url);
        pageDelegate.onPageFinished(url);
        webView.setUrl(url);
    }

    /**
     * Tries in turn bridge URLs, tel: links, a handler registered under the exact URL, and the
     * record's navigation callback; the first to claim the URL wins.
     */
    private boolean handleUrl(JsBridgeHost host, String url) {
        if (handleJsBridgeUrl(host, url)) {
            return true;
        }

        // tel: links open the dialer with the number filled in and are consumed even if no dialer
        // can be started.
        if (url.startsWith("tel:")) {
            try {
                final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                host.getActivity().startActivity(intent);
            } catch (Exception e) {
                LogManager.INSTANCE.error(e);
            }
            return true;
        }

        // A handler that returns false or throws falls through to the navigation callback.
        final JsHandler handler = handlers.get(url);
        if (handler != null && invokeHandler(handler, host, url)) {
            return true;
        }

        final JsNavigationListener l = params.getJsCallback();
        if (l != null) {
            return l.shouldOverrideUrlLoading(host, url);
        }

        return false;
    }

    private boolean handleJsBridgeUrl(JsBridgeHost host, String url) {
        if (!isJsBridgeUrl(url)) {
            return false;
        }

        final String prefix = extractPrefix(url);
        int start = findDataStart(url);
        if (start < 0) {
            return false;
        }
        // The data part is everything after "://", or else after the first colon, decoded from
        // UTF-8 percent-encoding; if decoding throws, the raw text is kept.
        String data = url.substring(start);
        try {
            data = URLDecoder.decode(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            LogManager.INSTANCE.error(e);
        }

        LogManager.INSTANCE.debug("matchUrl() data = " + data);

        // choose a serial of callbacks
        final androidx.collection.ArrayMap<String, JsHandler> whichHandlers = selectHandlers(prefix);
        // A JSON payload is looked up by its "name" field, or by its whole text when it has none;
        // plain data is itself the key. The handler always receives the full decoded data.
        if (data.startsWith("{")) {
            final JsonObject injector;
            try {
                injector = new Gson().fromJson(data, JsonObject.class);
            } catch (JsonParseException e) {
                LogManager.INSTANCE.error(e);
                // Malformed JSON is logged and the URL is still consumed, so the web view does not
                // try to load it.
                return true;
            }
            if (injector.has("name")) {
                final JsHandler handler = whichHandlers.get(buildHandlerKey(prefix, injector.get("name").getAsString()));
                if (handler != null && invokeHandler(handler, host, data)) {
                    return true;
                }
            } else {
                final JsHandler handler = whichHandlers.get(buildHandlerKey(prefix, data));
                if (handler != null && invokeHandler(handler, host, data)) {
                    return true;
                }
            }
        } else {
            final JsHandler handler = whichHandlers.get(buildHandlerKey(prefix, data));
            if (handler != null) {
                invokeHandler(handler, host, data);
            }
        }
        return true;
    }

    /**
     * True only when the handler returns true without throwing; exceptions are logged and count as
     * not handled.
     */
    private static boolean invokeHandler(JsHandler handler, JsBridgeHost host, String data) {
        try {
            final boolean handle = handler.handle(host, data);
            LogManager.INSTANCE.debug("handle() jsbridge data = " + data + " handle = " + handle);
            if (handle) {
                return true;
            }
        } catch (Exception e) {
            LogManager.INSTANCE.error(e);
        }
        return false;
    }

    /**
     * ("dj", "share") gives "dj_share"; an empty or unregistered prefix leaves the name unchanged,
     * matching the unprefixed keys in handlers.
     */
    private static String buildHandlerKey(String prefix, String name) {
        if (allowedPrefixes.contains(prefix)) {
            return prefix + "_" + name;
        } else {
            return name;
        }
    }

    /**
     * An empty or unregistered prefix selects handlers; a registered one selects prefixedHandlers.
     */
    private androidx.collection.ArrayMap<String, JsHandler> selectHandlers(String prefix) {
        if (TextUtils.isEmpty(prefix)) {
            return handlers;
        }

        if (allowedPrefixes.contains(prefix)) {
            return prefixedHandlers;
        } else {
            return handlers;
        }
    }

    private static boolean isJsBridgeUrl(String url) {
        if (url.startsWith("js:") || url.startsWith("js://")) {
            return true;
        }
        // urls starting with a registered prefix are bridge calls too
        for (String itm : allowedPrefixes) {
            // The prefix is matched with startsWith and no colon, so a URL that begins with "xy"
            // or "dj" followed by other letters also counts as a bridge URL.
            if (url.startsWith(itm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the text before the first colon only when it is a registered prefix: "dj:abc" gives
     * "dj", "js:abc" gives "", and a URL without a colon gives "".
     */
    private static String extractPrefix(String url) {
        String[] urlArray = url.split(":", 2);
        // url is not qualified, no prefix found.
        if (urlArray.length != 2) {
            return "";
        }
        String prefix = urlArray[0];
        if (allowedPrefixes.contains(prefix)) {
            return prefix;
        } else {
            return "";
        }
    }

    private static int findDataStart(String url) {
        int idx = url.indexOf("://");
        if (idx > 0) {
            return idx + 3;
        }
        return url.indexOf(":") + 1;
    }

    /**
     * Gives handlers and the JsBridge access to this fragment; each method reads the fragment's
     * current activity and web view at call time.
     */
    private class BridgeHost implements JsBridgeHost {

        @Override
        public Activity getActivity() {
            return DJWebViewFragment.this.getActivity();
        }

        @Override
        public void loadUrl(String url) {
            openUrl(url);
        }

        @Override
        public void callJs(String func, String param) {
            callJsFunction(func, param);
        }

        /**
         * true runs the page's viewDidAppear hook and false runs viewDidDisappear; the && guard
         * skips the call when the page defines no such function.
         */
        @Override
        public void setLoading(boolean flag) {
            String js;
            if (flag) {
                js = "window.viewDidAppear && window.viewDidAppear();";
            } else {
                js = "window.viewDidDisappear && window.viewDidDisappear();";
            }
            evaluateJs(js);
        }

        @Override
        public View getWebView() {
            return webView;
        }

        @Override
        public void showToast(String toast) {
            callJsFunction(toast, null);
        }

        @Override
        public void runScript(String tid, String json) {
            // tid is called as a page function with json passed as its single string argument.
            callJsFunction(tid, json);
        }

        @Override
        public void setPageTitle(String title) {
            if (getActivity() != null) {
                getActivity().setTitle(title);
            }
        }
    }

    private void setupErrorRetry() {
        //加载出错点击重试
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryClicked(v);
            }
        });
    }

    /**
     * Clears the error flag and shows loading before reloading, so the next onPageFinished hides
     * the error view and then hides loading after the delay.
     */
    private void onRetryClicked(View view) {
        showingError = false;
        loadingLayout.setVisibility(View.VISIBLE);
        webView.reloadPage();
    }

    private void hideErrorView() {
        showingError = false;
        errorLayout.setVisibility(View.GONE);
        hideLoadingDelayed();
    }

    private void showErrorView() {
        showingError = true;
        errorLayout.setVisibility(View.VISIBLE);
        hideLoadingDelayed();
    }

    /**
     * Loading is hidden 500 ms later, and only if it is visible when this runs.
     */
    private void hideLoadingDelayed() {
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            }, 500L);
        }
    }

    /**
     * The script is wrapped in a zero-delay setTimeout so it runs on the page's next task. Its
     * result is only logged, and failures are logged instead of thrown.
     */
    private void evaluateJs(String js) {
        try {
            String script = String.format("javascript:setTimeout(function(){%s}, 0)", js);
            webView.evaluateScript(script, s -> DJWebViewFragment.logEvaluatedValue(s));
        } catch (Throwable throwable) {
            LogManager.INSTANCE.error(String.format("evaluate:%s", js), throwable);
        }
    }

    private static void logEvaluatedValue(String value) {
        LogManager.INSTANCE.debug("onReceiveValue() value = " + value);
    }

    /**
     * Builds a call such as cb("abc") for function "cb" and param abc, with the param passed
     * through JsStringUtils.escape before quoting; a null param gives cb(), and an empty or null
     * function name does nothing.
     */
    private void callJsFunction(String function, String param) {
        if (function == null || function.length() == 0) {
            return;
        }
        try {
            param = param == null ? "" : String.format("\"%s\"", JsStringUtils.escape(param));
            String js = String.format("javascript:setTimeout(function(){%s(%s)}, 0)", function, param);
            webView.evaluateScript(js, value -> DJWebViewFragment.logCallbackValue(value));
        } catch (Throwable throwable) {
            LogManager.INSTANCE.error(String.format("evaluate:%s", function, param), throwable);
        }
    }

    private static void logCallbackValue(String value) {
        LogManager.INSTANCE.debug("onReceiveValue() value = " + value);
    }

    /**
     * Any throwable from saving state, the listener's included, is logged instead of propagated.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            if (pageDelegate != null) {
                pageDelegate.onSaveInstanceState(outState);
            }
        } catch (Throwable throwable) {
            LogManager.INSTANCE.error(throwable);
        }
    }

    /**
     * Restored state reaches the listener's onCreate only when a bundle exists.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        try {
            super.onViewStateRestored(savedInstanceState);
            if (savedInstanceState != null && pageDelegate != null) {
                pageDelegate.onCreate(savedInstanceState);
            }
        } catch (Throwable throwable) {
            LogManager.INSTANCE.error(throwable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageDelegate != null) {
            pageDelegate.onResume();
        }

        // Every resume clears the error flag and reloads the page.
        if (webView != null) {
            showingError = false;
            webView.reloadPage();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The page is reloaded each time the fragment becomes visible again.
        if (!hidden) {
            if (webView != null) {
                webView.reloadPage();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pageDelegate != null) {
            pageDelegate.onPause();
        }
    }

    /**
     * bridgeHost and the listener are nulled so late callbacks do nothing. The shared record is
     * reset, and the web view loses its listener and is detached from its parent.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        bridgeHost = null;
        if (pageDelegate != null) {
            pageDelegate.onStop();
            pageDelegate = null;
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
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (pageDelegate != null) {
            pageDelegate.onCreateOptionsMenu(menu, inflater);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (pageDelegate != null) {
            pageDelegate.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pageDelegate != null) {
            pageDelegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (pageDelegate != null) {
            pageDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * True when there is no activity, it is finishing, or the fragment is being removed or is not
     * added; late callbacks check this and return early.
     */
    private boolean isUnavailable() {
        Activity current = getActivity();
        return current == null || current.isFinishing() || isRemoving() || !isAdded();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
        if (isUnavailable()) {
            return;
        }
        if (pageDelegate != null) {
            pageDelegate.onPermissionsGranted(requestCode, list);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        if (isUnavailable()) {
            return;
        }
        if (pageDelegate != null) {
            pageDelegate.onPermissionsDenied(requestCode, list);
        }
    }

    @Override
    public void onBecameSelected() {
        // Reports an event through the app bridge when one is available, then clears the error
        // flag and reloads as onResume does.
        AppBridge appBridge = ComponentLoader.getAppBridge();
        if (appBridge != null) {
            appBridge.trackEvent(13460, 0);
        }
        if (webView != null) {
            showingError = false;
            webView.reloadPage();
        }
    }

    /**
     * The remaining playback callbacks have no effect on this fragment.
     */
    @Override
    public void onPrepare() {

    }

    @Override
    public void onPlay() {

    }

    @Override
    public void onHostHidden() {

    }

    @Override
    public void onHostShown() {

    }
}
