/*
 * Callback the manager runs on each non-null event, once an uploader exists, just before handing
 * the event on.
 */
package com.sollenex.android.event;

/**
 * 埋点事件拦截器
 *
 */
public interface EventInterceptor {

    void onIntercept(TrackEvent event);
}
