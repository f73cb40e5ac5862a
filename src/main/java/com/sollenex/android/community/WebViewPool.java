/*
 * Keeps up to two WebViews pre-built while the main looper is idle, so that pages can be shown
 * without first paying for WebView creation. startPreload registers preloadOne as an idle handler,
 * and each idle pass tops up a static stack. obtainWebView pops from the stack and rebinds the
 * view's MutableContextWrapper to the caller's context. On Android M and below it skips the pool
 * and builds a view directly. A creation failure marks WebView as not installed and unregisters
 * the idle handler.
 */
package com.sollenex.android.community;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Build;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rensara.framework.AppContext;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.StatusUtil;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.android.commonui.util.ResourceUtil;

import java.util.Stack;

public class WebViewPool {
    /**
     * Static, so it is shared by every caller; clearPool discards the views without destroying
     * them.
     */
    private static final Stack<WebView> webViewPool = new Stack<>();

    private MessageQueue.IdleHandler idleHandler = this::preloadOne;

    private WebViewPool() {
    }

    public static WebViewPool getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /*
     * message queue idle handler
     */
    private boolean preloadOne() {
        // The handler returns true so it stays registered, adding at most one view per idle pass
        // until two are held. A failed creation pushes null, which obtainWebView then handles.
        if (webViewPool.size() < 2) {
            WebView wv = createPreloadedView();

            webViewPool.push(wv);
        }
        return true;
    }

    public void startPreload() {
        LogManager.INSTANCE.debug("webview preload");
        Looper.myQueue().addIdleHandler(idleHandler);
    }

    public void clearPool() {
        webViewPool.clear();
    }

    private WebView createPreloadedView() {
        return createWebView(null);
    }

    private WebView createWebView(Context context) {
        try {
            if (context == null) {
                // Preloaded views wrap the application context in a MutableContextWrapper, which
                // lets obtainWebView later swap in an activity context.
                context = new MutableContextWrapper(AppContext.AppContextHolder);
            }
            WebView wv = new WebView(context);
            WebSettings settings = wv.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDatabaseEnabled(false);
            settings.setSaveFormData(false);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            settings.setAllowFileAccess(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setDomStorageEnabled(true);
            settings.setAppCacheEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setSaveFormData(false);
            settings.setSavePassword(false);
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(false);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setTextZoom(100);

            wv.setFadingEdgeLength(0);
            wv.setVerticalFadingEdgeEnabled(false);
            wv.setHorizontalFadingEdgeEnabled(false);
            wv.setOverScrollMode(View.OVER_SCROLL_NEVER);
            wv.setVerticalScrollBarEnabled(false);
            wv.setHorizontalScrollBarEnabled(false);
            wv.setScrollContainer(false);

            // The template is preloaded only on Android N and above, matching the versions that
            // use the pool.
            if (isPreloadEnabled()) {
                loadTemplate(wv);
            }
            return wv;
        } catch (final Exception e) {
            SnowballPrefs.setWebviewInstalled(false);
        }
        // Reached only after an exception, so that no further idle passes keep trying to create
        // views.
        Looper.myQueue().removeIdleHandler(idleHandler);
        return null;
    }

    public void loadTemplate(WebView wv) {
        String html = StatusUtil.getTemplateHtml(AppContext.AppContextHolder);
        boolean mIsNight = AppEngine.getInstance().isNightMode();

        if (mIsNight) {
            // In night mode the comment markers around the night-mode section are stripped, which
            // activates that markup; the font size comes from the stored size level, defaulting to
            // level 1.
            html = html.replace("<!--nightmode", "").replace("nightmode!-->", "");
        }
        String fontSize = String.valueOf(TextSizeUtil.getFontSize(SnowballPrefs.getEditor().getInt(ResourceUtil.getString(R.string
                .key_font_size_level), 1)));


        // Using the asset template folder as the base URL lets relative resources in the HTML load
        // from the app's assets.
        String url = "file:///android_asset/template/";
        html = html.replace("#{FONT_SIZE}", fontSize);
        wv.loadDataWithBaseURL(url, html, "text/html", "utf-8", null);
    }


    public boolean isPreloadEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public WebView obtainWebView(Context context) {
        // A cast to MutableContextWrapper below holds only for views made with a null context, and
        // those are what the pool path creates. On M and below the caller's context is used
        // directly instead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return createWebView(context);
        }
        WebView w = null;

        if (webViewPool != null && !webViewPool.isEmpty()) {
            w = webViewPool.pop();
        } else {
            w = createPreloadedView();
        }

        // A popped entry may be null after a failed preload, so one more creation is attempted;
        // the result can still be null.
        if (w == null) {
            w = createPreloadedView();
        }

        if (w != null) {
            ((MutableContextWrapper) w.getContext()).setBaseContext(context);
        }

        return w;
    }

    private static class InstanceHolder {
        private static final WebViewPool INSTANCE = new WebViewPool();
    }
}
