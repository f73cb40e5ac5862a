package com.sollenex.android.event.upload;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.sollenex.android.event.ExtraProvider;
import com.sollenex.android.event.HttpRequestHandler;
import com.sollenex.android.event.LogTrackConfig;
import com.sollenex.android.event.TrackEvent;

/**
 * 日志上传组件。
 *
 */
public abstract class LogUploader {
    private ExtraProvider extraProvider;
    private String pageName;
    private String source;
    private boolean enabled = false;
    private HttpRequestHandler httpHandler;

    /**
     * EventManager.init calls this with the application context, before any other call reaches the
     * uploader.
     */
    public abstract void start(Context context, LogTrackConfig config);

    /**
     * The new name is stored before the callback runs. If the previous name was null or empty, no
     * callback runs, so the first name set never triggers one.
     */
    public void setUserId(String pageName) {
        String previous = this.pageName;
        this.pageName = pageName;
        if (TextUtils.isEmpty(previous)) {
            return;
        }
        // Subclasses can read the new name through getPageName() at this point.
        onPageChanged(previous);
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setExtraProvider(ExtraProvider extraProvider) {
        this.extraProvider = extraProvider;
    }

    public String getPageName() {
        return pageName;
    }

    public String getSource() {
        return source;
    }

    public ExtraProvider getExtraProvider() {
        return extraProvider;
    }

    public HttpRequestHandler getHttpHandler() {
        return httpHandler;
    }

    public void setHttpHandler(HttpRequestHandler httpHandler) {
        this.httpHandler = httpHandler;
    }

    public abstract void report(TrackEvent event);

    public abstract void flush();

    public abstract void logCustom(@NonNull String key, String value);

    /**
     * 当设置页面名称时回调。
     */
    protected void onPageChanged(String previousPageName) {
    }
}
