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
    private String userId;
    private String source;
    private boolean enabled = false;
    private HttpRequestHandler httpHandler;

    /**
     * EventManager.init calls this with the application context, before any other call reaches the
     * uploader.
     */
    public abstract void start(Context context, LogTrackConfig config);

    /**
     * The new id is stored before the callback runs. If the previous id was null or empty, no
     * callback runs, so the first id set never triggers one.
     */
    public void setUserId(String userId) {
        String previous = this.userId;
        this.userId = userId;
        if (TextUtils.isEmpty(previous)) {
            return;
        }
        // Subclasses can read the new id through getUserId() at this point.
        onUserChanged(previous);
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

    public String getUserId() {
        return userId;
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
     * 用户 id 改变时回调，参数是之前的用户 id。
     */
    protected void onUserChanged(String previousUserId) {
    }
}
