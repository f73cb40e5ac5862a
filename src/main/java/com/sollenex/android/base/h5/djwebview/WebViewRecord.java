/*
 * Holds one page's setup: URL, title, listener, container provider, JavaScript navigation callback
 * and bridge, and two maps of channel handlers. Most fields have plain getters and setters. The
 * maps are returned as the live instances, so callers see later additions and can change them.
 * reset returns every field to its empty state and clears both maps in place.
 */
package com.sollenex.android.base.h5.djwebview;

import com.sollenex.gear.common.js.H5Event;
import com.sollenex.gear.common.js.JsBridge;
import com.sollenex.gear.common.js.JsHandler;
import com.sollenex.gear.common.js.JsNavigationListener;
import com.sollenex.gear.common.js.ModuleConfig;

public class WebViewRecord {
    private String url;
    private String title;
    private DJWebViewListener listener;
    private H5Event event;
    private DJWebViewProvider containerProvider;
    private final androidx.collection.ArrayMap<String, JsHandler> jsInterfaces = new androidx.collection.ArrayMap<>();
    /**
     * Keys are the namespace and channel joined by an underscore, so namespace xy with channel
     * share gives xy_share.
     */
    private final androidx.collection.ArrayMap<String, JsHandler> namedJsInterfaces = new androidx.collection.ArrayMap<>();
    private JsNavigationListener jsCallback;
    private JsBridge jsHandler;
    private byte[] postData;
    private ModuleConfig jsBridge;
    private boolean ready;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public byte[] getPostData() {
        return postData;
    }

    public void addJsInterface(String channel, JsHandler handler) {
        // A repeated channel replaces the earlier handler.
        jsInterfaces.put(channel, handler);
    }

    public androidx.collection.ArrayMap<String, JsHandler> getJsInterfaces() {
        return jsInterfaces;
    }

    public void addNamedJsInterface(String namespace, String channel, JsHandler handler) {
        namedJsInterfaces.put(namespace+"_"+channel, handler);
    }

    public androidx.collection.ArrayMap<String, JsHandler> getNamedJsInterfaces() {
        return namedJsInterfaces;
    }

    public JsNavigationListener getJsCallback() {
        return jsCallback;
    }

    public void setJsCallback(JsNavigationListener jsCallback) {
        this.jsCallback = jsCallback;
    }

    public void setJsHandler(JsBridge handler) {
        this.jsHandler = handler;
    }

    public JsBridge getJsHandler() {
        return jsHandler;
    }

    public void setListener(DJWebViewListener listener) {
        this.listener = listener;
    }

    public DJWebViewListener getListener() {
        // Creates a default listener on first use, so callers always get a non-null listener whose
        // hooks do nothing.
        if (listener == null) {
            listener = new DJWebViewListener();
        }
        return listener;
    }

    public DJWebViewProvider getContainerProvider() {
        return containerProvider;
    }

    public void setContainerProvider(DJWebViewProvider containerProvider) {
        this.containerProvider = containerProvider;
    }

    public H5Event getEvent() {
        return event;
    }

    /**
     * Clears the maps in place rather than replacing them, so references obtained from
     * getJsInterfaces or getNamedJsInterfaces see them empty afterwards.
     */
    public void reset() {
        jsCallback = null;
        jsHandler = null;
        listener = null;
        containerProvider = null;
        jsInterfaces.clear();
        namedJsInterfaces.clear();
        url = null;
        title = null;
        postData = null;
        event = null;
        jsBridge = null;
        ready = false;
    }
}
