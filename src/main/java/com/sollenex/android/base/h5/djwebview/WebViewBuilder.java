/*
 * Fluent front end over the shared WebViewManager. create registers the URL as the manager's
 * current entry, each setter writes into that entry, and build checks it and returns a new
 * fragment. Because the manager keeps one current URL, a builder must be finished before another
 * is created, or its later setters land on the newer entry.
 */
package com.sollenex.android.base.h5.djwebview;

import android.text.TextUtils;

import com.sollenex.gear.common.js.JsBridge;
import com.sollenex.gear.common.js.JsHandler;
import com.sollenex.gear.common.js.JsNavigationListener;

public class WebViewBuilder {
    private final WebViewManager manager;

    private WebViewBuilder(String url) {
        manager = WebViewManager.getInstance();
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url can not be null!");
        }
        manager.register(url);
    }

    public static WebViewBuilder create(String url) {
        return new WebViewBuilder(url);
    }

    public WebViewBuilder setTitle(String title) {
        manager.setTitle(title);
        return this;
    }

    public WebViewBuilder addJsInterface(String channel, JsHandler handler) {
        manager.addJsInterface(channel, handler);
        // Each handler is registered twice: under its bare channel, and under the "xy" namespace,
        // where it is stored as xy_<channel>.
        manager.addNamedJsInterface("xy", channel, handler);
        return this;
    }

    public WebViewBuilder setJsCallback(JsNavigationListener navigationListener) {
        manager.setJsCallback(navigationListener);
        return this;
    }

    public WebViewBuilder setJsHandler(JsBridge handler) {
        manager.setJsHandler(handler);
        return this;
    }

    public WebViewBuilder setListener(DJWebViewListener listener) {
        manager.setListener(listener);
        return this;
    }

    public WebViewBuilder setContainerProvider(DJWebViewProvider provider) {
        manager.setContainerProvider(provider);
        return this;
    }

    public DJWebViewFragment build() {
        if (TextUtils.isEmpty(manager.getCurrentUrl())) {
            throw new IllegalArgumentException("you should pass a non null url before makeFragment!");
        }
        prepare();
        // No arguments are passed, so the configuration exists only in the manager's current
        // record.
        return DJWebViewFragment.newInstance();
    }

    private void prepare() {
        manager.validate();
    }
}
