/*
 * Per-URL state for one web page: URL, title, POST body, launch event, listeners, callback,
 * container provider, keep-alive flag and two handler tables. SnowballWebSessionManager fills it
 * through setters, getters expose it, and reset returns every field to its initial state.
 */
package com.sollenex.gear.common.js;

import androidx.collection.ArrayMap;

public class UrlSession {
    private JsNavigationListener navigationHandler;
    private JsBridge pageListener;
    private SnowballWebCallback callback;
    private ContentViewProvider containerProvider;
    private H5Event event;
    private ModuleConfig sessionListener;
    private boolean keepAlive;

    /**
     * Unscoped handlers keyed by method name; final, so reset clears the same map in place.
     */
    private final ArrayMap<String, JsHandler> handlers = new ArrayMap<>();
    private final ArrayMap<String, JsHandler> scopedHandlers = new ArrayMap<>();

    private String url;
    private String title;
    private byte[] postData;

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

    public void setPostData(byte[] postData) {
        this.postData = postData;
    }

    public byte[] getPostData() {
        return postData;
    }

    public UrlSession() {
    }

    /**
     * A second handler for the same method replaces the first.
     */
    public void addHandler(String method, JsHandler handler) {
        handlers.put(method, handler);
    }

    /**
     * Hands out the live map, not a snapshot, so later addHandler calls show up in it.
     */
    public ArrayMap<String, JsHandler> getHandlers() {
        return handlers;
    }

    // Scoped handlers are keyed as "<scope>_<method>".
    public void addScopedHandler(String scope, String method, JsHandler handler) {
        // Example: scope "xy" and method "share" give the key "xy_share".
        scopedHandlers.put(scope + "_" + method, handler);
    }

    public ArrayMap<String, JsHandler> getScopedHandlers() {
        return scopedHandlers;
    }

    public JsNavigationListener getNavigationListener() {
        return navigationHandler;
    }

    public void setNavigationListener(JsNavigationListener navigationHandler) {
        this.navigationHandler = navigationHandler;
    }

    public void setPageListener(JsBridge pageListener) {
        this.pageListener = pageListener;
    }

    public JsBridge getPageListener() {
        return pageListener;
    }

    public void setCallback(SnowballWebCallback callback) {
        this.callback = callback;
    }

    /**
     * Creates a default no-op SnowballWebCallback on first need, so this never returns null; after
     * reset a fresh default is made on the next call.
     */
    public SnowballWebCallback getCallback() {
        if (callback == null) {
            callback = new SnowballWebCallback();
        }
        return callback;
    }

    public ContentViewProvider getContainerProvider() {
        return containerProvider;
    }

    public void setContainerProvider(ContentViewProvider containerProvider) {
        this.containerProvider = containerProvider;
    }

    public H5Event getEvent() {
        return event;
    }

    public void setEvent(H5Event event) {
        this.event = event;
    }

    public ModuleConfig getSessionListener() {
        return sessionListener;
    }

    public void setSessionListener(ModuleConfig sessionListener) {
        this.sessionListener = sessionListener;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    /**
     * Handler maps are emptied in place since they are final; the URL field is nulled too, though
     * any map key holding this session is left as is.
     */
    public void reset() {
        navigationHandler = null;
        pageListener = null;
        callback = null;
        containerProvider = null;
        handlers.clear();
        scopedHandlers.clear();
        url = null;
        title = null;
        postData = null;
        event = null;
        sessionListener = null;
        keepAlive = false;
    }
}
