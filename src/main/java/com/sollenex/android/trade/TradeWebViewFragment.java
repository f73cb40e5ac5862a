/*
 * Shows a broker's H5 trade page in a WebView fragment and bridges it to the app. newInstance puts
 * the URL into the arguments. onCreate reads the patch manifest's content scripts and caches the
 * script that matches the start URL, and onCreateView builds the view once and loads the page.
 * After each finished page the WebViewClient updates the error view, injects the matching script,
 * schedules a login-state check, notifies listeners and persists cookies. The WebChromeClient
 * grants geolocation only to the page's own origin and opens a capture/file chooser whose answer
 * returns through onActivityResult under request code 1.
 */
package com.sollenex.android.trade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.h5.WebErrorView;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.format.DataRefresher;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.gear.common.js.H5Event;
import com.sollenex.gear.common.js.H5ModuleManager;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.xueying.trade.h5.TradeH5Launcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

/**
 * H5实现
 */
public class TradeWebViewFragment extends AppBaseFragment {

    /**
     * Kept across onCreateView calls, so the layout, WebView and loaded page are built once and
     * reused when the fragment's view is recreated.
     */
    private View rootView;
    private WebView webView;
    private WebErrorView loadErrorView = null;
    private ProgressBar progressBar;

    private ValueCallback<Uri> uploadCallback;   //API Level < 21
    /**
     * Pending chooser callback from onShowFileChooser; it is answered and cleared in
     * onActivityResult, or answered with null when a newer chooser request replaces it, so each
     * request gets one reply.
     */
    private ValueCallback<Uri[]> filePathCallback;   //API Level >= 21
    /**
     * The "file:" URI string of the latest camera output file, handed to the page when the camera
     * result arrives without a data Intent.
     */
    private String imagePath;

    /**
     * Created in onCreateView before the first loadUrl, so shouldOverrideUrlLoading can rely on it
     * being set.
     */
    private UrlInterceptor urlInterceptor;
    /**
     * Start URL from the arguments; goHome and loadInitialUrl reload it, and isPageOrigin compares
     * geolocation origins against it.
     */
    private String pageUrl = null;
    private String extraParam = null;
    /**
     * Events of pages opened by navigate, keyed by event id; written only through the synchronized
     * cacheEvent.
     */
    private SparseArray<H5Event> pendingEvents = new SparseArray<>();
    /**
     * H5注入代码
     */
    private JsonArray contentScripts = null;
    /**
     * H5注入代码缓存
     */
    private Map<String, String> scriptCache = new HashMap<>();
    private WebViewListener listener = null;
    /**
     * May stay null; every call site checks it first.
     */
    private H5EventListener eventListener = null;
    private H5BackVisibilityListener backVisibilityListener = null;

    /**
     * 页面加载监听
     */
    private WebViewClient webViewClient = new WebViewClient() {
        // loadErrorView is created in onCreateView before the page starts loading, so it is set by
        // the time this runs.
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            loadErrorView.showError();
            super.onReceivedError(view, errorCode, description, failingUrl);
            ToastUtils.show(R.string.trade_broker_h5_load_failed);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The error view is hidden only when WebErrorView reports a working network, so a page
            // that finishes while offline keeps the error shown.
            if (loadErrorView.isNetworkOk()) {
                loadErrorView.hideError();
            }
            dismissLoadingDialog();
            super.onPageFinished(view, url);
            // Injection and the login check run again for every finished page, including redirects
            // and in-page navigations.
            injectScript(view, url);
            scheduleLoginCheck(view);
            if (eventListener != null) {
                eventListener.onLoaded(url);
            }
            if (backVisibilityListener != null) {
                // Reports the back state with the history index; after the start page and one
                // followed link, canGoBack is true and the index is 1.
                backVisibilityListener.onBackStateChanged(view.canGoBack(), view.copyBackForwardList().getCurrentIndex());
            }
            // Cookies are persisted after each page so a session the page set survives the
            // process; older releases need CookieSyncManager created before getInstance can return
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager.createInstance(getContext());
                CookieSyncManager.getInstance().sync();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every certificate error cancels the load, which stops the page; a failure in cancel
            // is only logged.
            if (handler != null) {
                try {
                    handler.cancel();                  // Android默认的处理方式
                } catch (Exception e) {
                    LogManager.instance.error(e);
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The interceptor gets the first look; returning true keeps the WebView from loading
            // the URL itself.
            if (urlInterceptor.shouldIntercept(url)) {
                return true;
            }
            if (url.startsWith("")) {
                Intent phone_intent = new Intent("android.intent.action.DIAL", Uri.parse(url));
                startActivity(phone_intent);
                return true;
            }
            // The suffix test is case-insensitive, so "App.APK" also goes to the system through
            // ACTION_VIEW instead of the WebView.
            if (url.toLowerCase().endsWith(".apk")) {
                // 下载apk
                Intent viewIntent =
                        new Intent("android.intent.action.VIEW", Uri.parse(url));
                startActivity(viewIntent);
                return true;
            }
            // Other URLs get the default handling, which lets the WebView load them.
            return super.shouldOverrideUrlLoading(view, url);
        }
    };
    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants access only when isPageOrigin matches; passing false for retain means the
            // decision is not remembered and the page is asked about again on its next request.
            callback.invoke(origin, isPageOrigin(origin), false);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            // Only a SingleFragmentActivity host takes the page title; other hosts keep their own.
            if (getActivity() instanceof SingleFragmentActivity) {
                getActivity().setTitle(title);
            }
        }

        // For Android 5.0+
        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            FragmentActivity activity = getActivity();
            // Returning false when detached leaves the callback to the WebView instead of holding
            // one that nothing could answer.
            if (activity == null || !isAdded()) {
                return false;
            }
            // Any earlier request still waiting is answered with null before its callback is
            // replaced.
            if (TradeWebViewFragment.this.filePathCallback != null) {
                TradeWebViewFragment.this.filePathCallback.onReceiveValue(null);
            }
            TradeWebViewFragment.this.filePathCallback = filePathCallback;

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                // If the temp file cannot be created, the camera intent is dropped below and only
                // the other choices are offered.
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", imagePath);
                } catch (IOException ex) {
                    LogManager.instance.error("Image file creation failed", ex);
                }
                if (photoFile != null) {
                    // Stored for onActivityResult, which uses it when the camera returns no data
                    // Intent.
                    imagePath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                } else {
                    takePictureIntent = null;
                }
            }


            Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("*/*");

            String[] mimeTypes = fileChooserParams.getAcceptTypes();
            List<Intent> intentArray = new ArrayList<>();

            if (mimeTypes != null && mimeTypes.length > 0) {
                for (String mime : mimeTypes) {
                    if (mime.startsWith("image/")) {
                        if (takePictureIntent != null) {
                            intentArray.add(takePictureIntent);
                        }
                    } else if (mime.startsWith("video/")) {
                        intentArray.add(takeVideoIntent);
                    }
                }
            } else {
                if (takePictureIntent != null) {
                    intentArray.add(takePictureIntent);
                }
                intentArray.add(takeVideoIntent);
            }

            // The chooser's main target is the generic openable-file picker for any MIME type; the
            // capture intents are added as extra initial choices.
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            if (intentArray.size() > 0) {
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray.toArray(new Intent[0]));
            }

            // Request code 1 is the one onActivityResult checks on both API paths.
            startActivityForResult(chooserIntent, 1);
            return true;
        }
    };

    public static TradeWebViewFragment newInstance(String webPageUrl, String extraParam) {
        // The URL travels under "arg_url"; onCreate reads it back with the same key.
        Bundle argument = new Bundle();
        argument.putString("arg_url", webPageUrl);
        argument.putString("", extraParam);
        TradeWebViewFragment fragment = new TradeWebViewFragment();
        fragment.setArguments(argument);
        fragment.setHasOptionsMenu(true);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null, so the fragment has to come from newInstance. The scripts
        // load here, before the view exists, so the first page's script is already cached when its
        // onPageFinished fires.
        pageUrl = getArguments().getString("arg_url");
        extraParam = getArguments().getString("");
        contentScripts = loadManifestScripts();
        String script = loadMatchedScript(pageUrl);
        if (script != null) {
            scriptCache.put(pageUrl, script);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Settings and clients are installed, and the interceptor and error view created, before
        // loadUrl, because the first page's callbacks already use them.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_common_webview, container, false);
            initViews();
            configureWebView();
            urlInterceptor = new UrlInterceptor(this, webView);

            loadErrorView = new WebErrorView(webView, rootView.findViewById(R.id.webview_error_view));
            webView.loadUrl(pageUrl);

            // Acts only on API 11 to 16; elsewhere it does nothing.
            removeSearchBoxBridge(webView);
        }
        return rootView;
    }

    public void reload() {
        if (webView != null) {
            // The listener receives the URL current when the reload starts, not one the reload may
            // redirect to.
            webView.reload();
            if (eventListener != null) {
                eventListener.onRefresh(webView.getUrl());
            }
        }
    }

    public void setEventListener(H5EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setBackVisibilityListener(H5BackVisibilityListener backVisibilityListener) {
        this.backVisibilityListener = backVisibilityListener;
    }

    public void goBack() {
        // Does nothing when there is no history or after onDestroy has cleared webView.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }

    /** Back to the broker's first page. */
    public void goHome() {
        loadInitialUrl();
    }

    /** The host became visible again: the page is asked for its login state. */
    public void onHostNotify() {
        // Uses the same one-second delayed check that runs after each finished page.
        if (webView != null) {
            scheduleLoginCheck(webView);
        }
    }

    private boolean isPageOrigin(String origin) {
        if (origin == null || pageUrl == null) {
            return false;
        }
        Uri originUri = Uri.parse(origin);
        Uri pageUri = Uri.parse(pageUrl);
        return originUri.getScheme() != null && originUri.getScheme().equalsIgnoreCase(pageUri.getScheme())
                && originUri.getHost() != null && originUri.getHost().equalsIgnoreCase(pageUri.getHost())
                && originUri.getPort() == pageUri.getPort();
    }

    public void loadInitialUrl() {
        // After onDestroy webView is null and this becomes a no-op.
        if (webView != null) {
            webView.loadUrl(pageUrl);
        }
    }

    private void initViews() {
        webView = (WebView) rootView.findViewById(R.id.link_webview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb);
        // The maximum of 100 matches the percentage scale WebView uses for load progress.
        progressBar.setMax(100);
    }

    private void configureWebView() {
        //support javascript
        webView.getSettings().setJavaScriptEnabled(true);
        //不使用缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置不能访问本地文件
        webView.getSettings().setAllowFileAccess(false);
        // Pages are laid out to their viewport width and zoomed out to fit; pinch zoom works
        // without on-screen zoom buttons.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);//设置webView推荐使用的窗口
        webView.getSettings().setSupportZoom(true);//设置webView支持缩放
        webView.getSettings().setBuiltInZoomControls(false);//设置webView是否使用其内置的变焦机制，该机制集合屏幕缩放控件使用
        webView.getSettings().setDomStorageEnabled(true);//启用或禁用DOM缓存
        webView.getSettings().setSavePassword(false);
        //使用地理位置
        webView.getSettings().setGeolocationEnabled(true);
        // The geolocation database lives in the app's private files directory.
        webView.getSettings().setGeolocationDatabasePath(getContext().getFilesDir().getPath());
        //自定义UA
        String customUA = "";
        String oldUA = webView.getSettings().getUserAgentString();
        customUA = oldUA + " " + String.format(customUA, "12.16");
        webView.getSettings().setUserAgentString(customUA);
        //set client
        webView.setWebViewClient(webViewClient);
        // Both clients are set here, so every page event reaches the anonymous clients above.
        webView.setWebChromeClient(webChromeClient);
    }


    @Override
    public void onDestroy() {
        // Detaching from the parent before destroy frees the view; nulling webView turns the
        // null-checking public methods into no-ops.
        if (webView != null && webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Removes the default WebView JavaBridge interface.
     */
    private boolean removeSearchBoxBridge(WebView webView) {
        // Returns whether the interface was removed, which happens only on API levels from
        // HONEYCOMB up to but not including JELLY_BEAN_MR1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            return true;
        }
        return false;
    }

    private void scheduleLoginCheck(final WebView view) {
        // Runs one second later on mainWorker; isAdded is checked again then because the fragment
        // may have been detached meanwhile. setTimeout 0 defers the page's own
        // xqBridge.checkAccountLogin until its current script finishes.
        ThreadPools.mainWorker.schedule(new Action0() {
            @Override
            public void call() {
                if (isAdded()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        view.evaluateJavascript("javascript:setTimeout(function(){ xqBridge.checkAccountLogin();}, 0)",
                                null);
                    } else {
                        view.loadUrl("javascript:setTimeout(function(){ xqBridge.checkAccountLogin();}, 0)");
                    }
                }
            }
        }, 1L, TimeUnit.SECONDS);
    }

    // 注入与当前URL匹配的脚本
    private void injectScript(WebView webView, String url) {
        // Cached by exact URL, so "...?t=1" and "...?t=2" are separate entries. A URL with no
        // script stays uncached, and the manifest patterns are scanned again on each of its loads.
        if (!scriptCache.containsKey(url)) {
            String script = loadMatchedScript(url);
            if (script != null) {
                scriptCache.put(url, script);
            }
        }
        if (scriptCache.containsKey(url)) {
            // The cached script is wrapped in setTimeout so it runs after the page's current task;
            // evaluateJavascript needs API 19, older releases use a javascript: URL.
            String injectScript = "javascript:setTimeout(function(){" + scriptCache.get(url) + "}, 0)";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(injectScript, null);
            } else {
                webView.loadUrl(injectScript);
            }
        }
    }

    public void navigate(String url, String type, int requestCode, JsonObject params) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // PUSH and MODAL open a new page carrying an H5Event built from params, which must be
        // non-null here. MODAL opens it for a result with bottom-in animations. Unknown types do
        // nothing.
        if ("PUSH".equals(type) || "MODAL".equals(type)) {
            // 打开新的网页
            H5Event event = new H5Event();
            event.setParams(params.toString());
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_event", event);
            if ("MODAL".equals(type)) {
                TradeH5Launcher.openPageForResult(activity, url,
                    event, R.anim.push_bottom_in, R.anim.default_fade_out);
            } else {
                TradeH5Launcher.openPageWithEvent(activity, url, event);
            }
            // The event is cached by id after the page is launched.
            cacheEvent(event);
        } else if ("POP".equals(type) || "CLOSE".equals(type) || "POP_CANCEL".equals(type)
                || "CLOSE_CANCEL".equals(type)) {
            Intent data = new Intent();
            if ("POP_CANCEL".equals(type) || "CLOSE_CANCEL".equals(type)) {
                data.putExtra("extra_event_result", 1);
            }
            // The result code is always RESULT_OK; the two CANCEL types mark cancellation with
            // extra_event_result 1.
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
            if ("CLOSE".equals(type) || "CLOSE_CANCEL".equals(type)) {
                // overridePendingTransition follows finish so the bottom-out exit animation
                // applies to this closing activity.
                activity.overridePendingTransition(R.anim.default_fade_in, R.anim.push_bottom_out);
            }
        }
    }

    synchronized private void cacheEvent(H5Event event) {
        pendingEvents.put(event.getEventId(), event);
    }

    private JsonArray loadManifestScripts() {
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            // A manifest under the modules path is preferred; otherwise the copy bundled in assets
            // under the relative modules path is used.
            String manifestFileName = H5ModuleManager.getModulesPath() + "/static/patch/manifest.json";
            File manifestFile = new File(manifestFileName);
            JsonObject manifestJsonObject = null;
            if (manifestFile.exists()) {
                inputStream = new FileInputStream(manifestFile);
            } else {
                inputStream = getActivity().getAssets().open(H5ModuleManager.getModulesRelativePath() + "/static/patch/manifest.json");
            }
            reader = new BufferedReader(
                    new InputStreamReader(inputStream, Charset.forName("UTF-8")));
            // The file is read as one JSON string value, converted by DataRefresher, then parsed
            // as an object whose content_scripts array is returned.
            String manifestStr = GsonHolder.getGson().fromJson(reader, String.class);
            manifestStr = DataRefresher.convert(manifestStr, "", "");
            manifestJsonObject = GsonHolder.getGson().fromJson(manifestStr, JsonObject.class);
            JsonArray scripts = manifestJsonObject.get("content_scripts").getAsJsonArray();
            return scripts;
        } catch (Exception e) {
            // Any failure, such as a missing asset, bad JSON or a missing key, is logged and
            // yields null, after which loadMatchedScript returns null for every URL.
            LogManager.instance.error(e);
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException ioe) {
                    LogManager.instance.error(ioe);
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioe) {
                    LogManager.instance.error(ioe);
                }
            }
        }
        return null;
    }

    private String loadMatchedScript(String url) {
        if (contentScripts == null || contentScripts.size() == 0) {
            return null;
        }

        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            String fileName = null;
            for (int i = 0; i < contentScripts.size(); i++) {
                JsonObject contentScript = contentScripts.get(i).getAsJsonObject();
                String fn = contentScript.get("").getAsString();
                JsonElement jsonElement = contentScript.get("matches");
                // The patterns come back as a raw list; each element is treated as a String in the
                // loop below.
                ArrayList<String> matches = GsonHolder.getGson().fromJson(jsonElement, ArrayList.class);
                for (String match : matches) {
                    if (url.matches(match)) {
                        fileName = fn;
                        break;
                    }
                }
                if (fileName != null) {
                    break;
                }
            }
            if (fileName == null) {
                return null;
            }
            // Resolved like the manifest: the modules directory first, then the bundled asset of
            // the same relative name.
            File scriptFile = new File(H5ModuleManager.getModulesPath() + File.separator + fileName);
            if (scriptFile.exists()) {
                inputStream = new FileInputStream(scriptFile);
            } else {
                inputStream = getActivity().getAssets().open(H5ModuleManager.getModulesRelativePath() + File.separator + fileName);
            }
            reader = new BufferedReader(
                    new InputStreamReader(inputStream, Charset.forName("UTF-8")));
            String script = GsonHolder.getGson().fromJson(reader, String.class);
            script = DataRefresher.convert(script, "", "");
            // Returns null when there are no scripts, no URL matches, or reading fails.
            return script;
        } catch (Exception e) {
            LogManager.instance.error(e);
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException ioe) {
                    LogManager.instance.error(ioe);
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioe) {
                    LogManager.instance.error(ioe);
                }
            }
        }
        return null;
    }

    public void setListener(WebViewListener listener) {
        this.listener = listener;
    }

    public void clearLocalStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Clears localStorage only for the origin of the currently loaded page, and runs
            // asynchronously.
            webView.evaluateJavascript("javascript:setTimeout(function(){ localStorage.clear();}, 0)", null);
        } else {
            webView.loadUrl("javascript:setTimeout(function(){ localStorage.clear();}, 0)");
        }
    }

    private File createImageFile() throws IOException {
        //create a file name
        String imageFileName = "img_" + String.valueOf(System.currentTimeMillis()) + "_";
        // createTempFile appends random digits to the prefix, giving names like
        // "img_<millis>_<digits>.jpg", and throws IOException when the directory cannot be
        // written.
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        //temp file
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Uri[] results = null;
            //Check if response is positive
            if (resultCode == Activity.RESULT_OK && requestCode == 1) {
                if (filePathCallback == null) {
                    return;
                }
                // A camera given EXTRA_OUTPUT usually returns no data Intent, so the stored
                // imagePath is used as the result.
                if (data == null) {
                    //Capture Photo if no image available
                    if (imagePath != null) {
                        results = new Uri[]{Uri.parse(imagePath)};
                    }
                } else {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(results);
                // Cleared after one answer so a later result cannot reach a callback that was
                // already answered.
                filePathCallback = null;
            }
        } else {
            if (requestCode == 1) {
                if (uploadCallback == null) {
                    return;
                }
                Uri result = null;
                if (data != null && resultCode == 6) {
                    result = data.getData();
                }
                // The older callback is answered once and cleared, the same way as the newer one.
                uploadCallback.onReceiveValue(result);
                uploadCallback = null;
            }
        }
    }

    public WebViewListener getListener() {
        return listener;
    }

    public interface WebViewListener {
        void onUrlRequested(String url);

        void onUrlRequestedWithFlag(String url, boolean targetModal);

        void onClose(String url);

        void onRefresh(String url);
    }

    /** Page events of a broker's trade page. */
    public interface H5EventListener {
        /**
         * Called after each finished page with that page's URL.
         */
        void onLoaded(String url);

        /**
         * Called by reload with the URL current when the reload starts.
         */
        void onRefresh(String url);

        void onLogin(String url);

        void onLoginStateChanged(String url, boolean isLogin);
    }

    public interface H5BackVisibilityListener {
        /**
         * Called after each finished page with canGoBack and the WebView's current history index.
         */
        void onBackStateChanged(boolean canGoBack, int count);
    }
}
