/*
 * Process-wide registry of UrlSession objects keyed by URL, with one URL marked current. open
 * creates and registers a session and makes it current; every setter then looks up the current
 * session and writes into it, doing nothing if there is none. Sessions stay in the map after
 * another URL is opened, since no method here removes them.
 */
package com.sollenex.gear.common.js;

import androidx.collection.ArrayMap;

public final class SnowballWebSessionManager {

    private final ArrayMap<String, UrlSession> sessions = new ArrayMap<>();

    /**
     * Null until the first open; every lookup goes through it.
     */
    private String currentUrl;

    private SnowballWebSessionManager() {
    }

    public static SnowballWebSessionManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final SnowballWebSessionManager instance = new SnowballWebSessionManager();
    }

    /**
     * Example: open("a") then open("b") makes "b" current while "a" stays stored; opening "a"
     * again replaces its old session with a blank one.
     */
    public void open(String url) {
        UrlSession session = new UrlSession();
        session.setUrl(url);
        currentUrl = url;
        sessions.put(currentUrl, session);
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    /**
     * Returns null only while no session is stored under the current URL, which every caller
     * treats as a silent no-op.
     */
    private UrlSession currentSession() {
        return sessions.get(currentUrl);
    }

    public void setNavigationListener(JsNavigationListener navigationListener) {
        UrlSession session = currentSession();
        if (session == null) {
            return;
        }
        session.setNavigationListener(navigationListener);
    }

    public void setPageListener(JsBridge pageListener) {
        UrlSession session = currentSession();
        if (session == null) {
            return;
        }
        session.setPageListener(pageListener);
    }

    /**
     * The same method name added twice to one session keeps only the later handler.
     */
    public void addHandler(String method, JsHandler handler) {
        UrlSession session = currentSession();
        if (session == null) {
            return;
        }
        session.addHandler(method, handler);
    }

    /**
     * Scope and method are combined into one key by UrlSession, not checked here.
     */
    public void addScopedHandler(String scope, String method, JsHandler handler) {
        UrlSession session = currentSession();
        if (session == null) {
            return;
        }
        session.addScopedHandler(scope, method, handler);
    }

    public void setTitle(String title) {
        UrlSession session = currentSession();
        if (session == null) {
            return;
        }
        session.setTitle(title);
    }

    public void setPostData(byte[] data) {
        UrlSession session = currentSession();
        if (session == null) {
            return;
        }
        session.setPostData(data);
    }

    public void setEvent(H5Event event) {
        UrlSession session = currentSession();
        if (session == null) {
            return;
        }
        session.setEvent(event);
    }

    public void setCallback(SnowballWebCallback callback) {
        UrlSession session = currentSession();
        if (session == null) {
            return;
        }
        session.setCallback(callback);
    }

    public void setContainerProvider(ContentViewProvider containerProvider) {
        UrlSession session = currentSession();
        if (session == null) {
            return;
        }
        session.setContainerProvider(containerProvider);
    }

    /**
     * A missing session passes without error; only a session lacking a provider throws.
     */
    public void checkContainerProvider() {
        UrlSession session = currentSession();
        if (session == null) {
            return;
        }
        if (session.getContainerProvider() == null) {
            throw new IllegalArgumentException("you must supply a WebViewContainerProvider");
        }
    }

    public void setSessionListener(ModuleConfig sessionListener) {
        UrlSession session = currentSession();
        if (session == null) {
            return;
        }
        session.setSessionListener(sessionListener);
    }

    public void setKeepAlive(boolean keepAlive) {
        UrlSession session = currentSession();
        if (session == null) {
            return;
        }
        session.setKeepAlive(keepAlive);
    }

    /**
     * Public twin of currentSession, returning null under the same condition.
     */
    public UrlSession getCurrentSession() {
        return sessions.get(currentUrl);
    }
}
