/*
 * Static entry point for event tracking, in which every method forwards to the single EventManager
 * instance. start must run first, because it creates the uploader. Until then the manager skips
 * every other call except setInterceptor and logs an error for each. report and reportEvent both
 * forward to the same manager call.
 */
package com.sollenex.android.event;

import android.content.Context;

/**
 * 埋点日志操作外观类。
 *
 */
public final class EventFacade {

    public static void start(Context context, LogTrackConfig logTrackConfig) {
        EventManager.getInstance().init(context, logTrackConfig);
    }

    public static void setExtraProvider(ExtraProvider extraProvider) {
        EventManager.getInstance().setExtraProvider(extraProvider);
    }

    public static void setUserId(String userId) {
        EventManager.getInstance().setUserId(userId);
    }

    public static void setEnabled(boolean isEnabled) {
        EventManager.getInstance().setEnabled(isEnabled);
    }

    public static void setSource(String source) {
        EventManager.getInstance().setSource(source);
    }

    public static void report(TrackEvent event) {
        EventManager.getInstance().report(event);
    }

    public static void reportEvent(TrackEvent event) {
        EventManager.getInstance().report(event);
    }

    /**
     * Builds a TrackEvent from the two ids and sends it down the same path as report, so the
     * interceptor sees it too.
     */
    public static void reportPosition(int pageId, int widgetId) {
        EventManager.getInstance().reportPosition(pageId, widgetId);
    }

    public static void flush() {
        EventManager.getInstance().flush();
    }

    public static void setHttpHandler(HttpRequestHandler httpHandler) {
        EventManager.getInstance().setHttpHandler(httpHandler);
    }

    public static void logCustom(String key, String value) {
        EventManager.getInstance().logCustom(key, value);
    }

    public static void setInterceptor(EventInterceptor interceptor) {
        EventManager.getInstance().setInterceptor(interceptor);
    }
}
