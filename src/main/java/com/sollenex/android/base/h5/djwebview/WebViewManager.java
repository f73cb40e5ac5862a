/*
 * Process-wide registry of web view setups keyed by URL, with the last registered URL as the
 * current one. register makes a fresh record for a URL and makes it current. Every setter then
 * writes into the current record and does nothing if there is none, which is the case before any
 * register. validate and getCurrentRecord read the same current entry, so all calls for one page
 * must come between its register and the next one.
 */
package com.sollenex.android.base.h5.djwebview;

import com.sollenex.gear.common.js.JsBridge;
import com.sollenex.gear.common.js.JsHandler;
import com.sollenex.gear.common.js.JsNavigationListener;

public final class WebViewManager {
    /**
     * Registering a URL again replaces its earlier record with an empty one.
     */
    private final androidx.collection.ArrayMap<String, WebViewRecord> records;
    private String currentUrl;

    /**
     * The holder class loads on the first getInstance call, so the instance is made lazily and
     * only once, with class initialization handling concurrent first calls.
     */
    private static class SingletonHolder {
        private static final WebViewManager INSTANCE = new WebViewManager();
    }

    public static WebViewManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private WebViewManager() {
        this.records = new androidx.collection.ArrayMap<>();
    }

    public void register(String url) {
        WebViewRecord record = new WebViewRecord();
        record.setUrl(url);
        currentUrl = url;
        records.put(url, record);
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    private WebViewRecord currentRecord() {
        return records.get(currentUrl);
    }

    public void setJsCallback(JsNavigationListener navigationListener) {
        final WebViewRecord currentRecord = currentRecord();
        if (currentRecord == null) {
            return;
        }
        currentRecord.setJsCallback(navigationListener);
    }

    public void setJsHandler(JsBridge handler) {
        final WebViewRecord currentRecord = currentRecord();
        if (currentRecord == null) {
            return;
        }
        currentRecord.setJsHandler(handler);
    }

    public void addJsInterface(String channel, JsHandler handler) {
        final WebViewRecord currentRecord = currentRecord();
        if (currentRecord == null) {
            return;
        }
        currentRecord.addJsInterface(channel, handler);
    }

    public void addNamedJsInterface(String namespace, String channel, JsHandler handler) {
        final WebViewRecord currentRecord = currentRecord();
        if (currentRecord == null) {
            return;
        }
        currentRecord.addNamedJsInterface(namespace, channel, handler);
    }

    public void setTitle(String title) {
        final WebViewRecord currentRecord = currentRecord();
        if (currentRecord == null) {
            return;
        }
        currentRecord.setTitle(title);
    }

    public void setListener(DJWebViewListener listener) {
        final WebViewRecord currentRecord = currentRecord();
        if (currentRecord == null) {
            return;
        }
        currentRecord.setListener(listener);
    }

    public void setContainerProvider(DJWebViewProvider containerProvider) {
        final WebViewRecord currentRecord = currentRecord();
        if (currentRecord == null) {
            return;
        }
        currentRecord.setContainerProvider(containerProvider);
    }

    /**
     * Only a missing container provider fails; with no current record, validation passes.
     */
    public void validate() {
        final WebViewRecord currentRecord = currentRecord();
        if (currentRecord == null) {
            return;
        }
        if (currentRecord.getContainerProvider() == null) {
            throw new IllegalArgumentException("you must supply a WebViewContainerProvider");
        }
    }

    /**
     * Same lookup as currentRecord; returns null when no URL has been registered.
     */
    public WebViewRecord getCurrentRecord() {
        return records.get(currentUrl);
    }
}
