/*
 * Fluent front end for opening a web page: forUrl opens a fresh session in the shared
 * SnowballWebSessionManager, each setter writes into whatever session is current, and start,
 * startForResult or makeFragment checks the container provider before launching
 * SnowballWebViewActivity or building a JsBridgeFragment. The launched activity gets an Intent
 * with no extras, so the page's configuration travels only through the session manager's current
 * session. Calls must therefore be chained on one launcher before another forUrl moves the current
 * URL.
 */
package com.sollenex.gear.common.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.AnimRes;
import androidx.annotation.Nullable;

import com.rensara.framework.log.debug.LogManager;

public class SnowballWebLauncher {
    private final SnowballWebSessionManager sessionManager = SnowballWebSessionManager.getInstance();

    private SnowballWebLauncher(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url can not be null!");
        }

        // Opening here makes this URL current, which every later setter relies on to find its
        // session.
        sessionManager.open(url);
    }

    public static SnowballWebLauncher forUrl(String url) {
        return new SnowballWebLauncher(url);
    }

    public SnowballWebLauncher setTitle(String title) {
        sessionManager.setTitle(title);
        return this;
    }

    public SnowballWebLauncher setPostData(byte[] postData) {
        sessionManager.setPostData(postData);
        return this;
    }

    public SnowballWebLauncher setEvent(H5Event event) {
        sessionManager.setEvent(event);
        return this;
    }

    // The handler is also registered under the default "xy" scope.
    public SnowballWebLauncher registerHandler(String methodName, JsHandler handler) {
        sessionManager.addHandler(methodName, handler);
        sessionManager.addScopedHandler("xy", methodName, handler);
        return this;
    }

    /**
     * Also registered unscoped under the bare method name, so the same handler is reachable both
     * ways.
     */
    public SnowballWebLauncher registerScopedHandler(String scope, String methodName, JsHandler handler) {
        sessionManager.addScopedHandler(scope, methodName, handler);
        sessionManager.addHandler(methodName, handler);
        return this;
    }

    public SnowballWebLauncher setNavigationListener(JsNavigationListener listener) {
        sessionManager.setNavigationListener(listener);
        return this;
    }

    public SnowballWebLauncher setPageListener(JsBridge listener) {
        sessionManager.setPageListener(listener);
        return this;
    }

    public SnowballWebLauncher setCallback(SnowballWebCallback callback) {
        sessionManager.setCallback(callback);
        return this;
    }

    public SnowballWebLauncher setContainerProvider(ContentViewProvider containerProvider) {
        sessionManager.setContainerProvider(containerProvider);
        return this;
    }

    public SnowballWebLauncher setSessionListener(ModuleConfig sessionListener) {
        sessionManager.setSessionListener(sessionListener);
        return this;
    }

    public SnowballWebLauncher setKeepAlive(boolean keepAlive) {
        sessionManager.setKeepAlive(keepAlive);
        return this;
    }

    /**
     * A null context is ignored without validation or error.
     */
    public void start(@Nullable Context context) {
        if (context == null) {
            return;
        }
        // Throws IllegalArgumentException when the current session has no container provider.
        validate();

        LogManager.instance.debug("start() context = " + context.getClass().getSimpleName());
        Intent intent = new Intent(context, SnowballWebViewActivity.class);
        context.startActivity(intent);
    }

    public void startForResult(@Nullable Activity activity, H5Event event) {
        // Stores the event before the null check, so it stays on the session even when no activity
        // is given.
        setEvent(event);

        if (activity == null) {
            return;
        }
        validate();

        LogManager.instance.debug("forResult() context = " + activity.getClass().getSimpleName());
        Intent intent = new Intent(activity, SnowballWebViewActivity.class);
        // The event's id doubles as the request code, so event must be non-null here.
        activity.startActivityForResult(intent, event.getEventId());
    }

    public void startForResultWithAnimation(@Nullable Activity activity, H5Event event, @AnimRes int enter,
                                            @AnimRes int exit) {
        setEvent(event);

        if (activity == null) {
            return;
        }
        validate();

        LogManager.instance.debug("forResultWithAnimation() context = " + activity.getClass().getSimpleName());
        Intent intent = new Intent(activity, SnowballWebViewActivity.class);
        activity.startActivityForResult(intent, event.getEventId());
        // Called right after starting the activity so the transition applies to that launch.
        activity.overridePendingTransition(enter, exit);
    }

    public JsBridgeFragment makeFragment() {
        // Reads the manager's current URL, which a later forUrl on another launcher could have
        // replaced.
        if (TextUtils.isEmpty(sessionManager.getCurrentUrl())) {
            throw new IllegalArgumentException("you should pass a non null url before makeFragment!");
        }

        validate();

        return JsBridgeFragment.newInstance();
    }

    /**
     * Only the container provider is checked; with no current session the check passes silently.
     */
    private void validate() {
        sessionManager.checkContainerProvider();
    }
}
