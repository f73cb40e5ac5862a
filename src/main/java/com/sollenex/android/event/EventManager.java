/*
 * Holds the one tracking pipeline. It is a lazily created singleton that picks an uploader by
 * config type in init, then routes settings, reports and flushes to it. Any call made before init,
 * while the uploader is still null, is skipped and logged as an error instead of throwing. The
 * interceptor lives here rather than in the uploader, so it can be set at any time.
 */
package com.sollenex.android.event;

import android.content.Context;

import androidx.annotation.NonNull;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.event.upload.HttpLogUploader;
import com.sollenex.android.event.upload.LogUploader;
import com.sollenex.android.event.upload.LogUploader3;

public class EventManager {

    private LogUploader uploader;
    private LogTrackConfig config;
    private EventInterceptor interceptor;

    private EventManager() {
    }

    public static EventManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The instance is created on the first getInstance call, and class initialisation makes that
     * creation happen once even if several threads make their first call at the same time.
     */
    private static class InstanceHolder {
        private static final EventManager instance = new EventManager();
    }

    public void setInterceptor(EventInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public void init(@NonNull Context context, @NonNull LogTrackConfig config) {
        this.config = config;
        // Type 1 and any unknown type use HttpLogUploader, and only 2 selects LogUploader3; for
        // example, type 0 falls to default and gets HttpLogUploader.
        switch (config.getType()) {
            case 1:
                uploader = new HttpLogUploader();
                break;
            case 2:
                uploader = new LogUploader3();
                break;
            default:
                uploader = new HttpLogUploader();
        }
        // Calling init again replaces the uploader with a fresh one, so the user id, source and
        // other settings given to the old uploader do not carry over.
        uploader.start(context.getApplicationContext(), config);
    }

    public void setExtraProvider(ExtraProvider extraProvider) {
        if (isUploaderReady()) {
            uploader.setExtraProvider(extraProvider);
        }
    }

    public void setUserId(String userId) {
        if (isUploaderReady()) {
            uploader.setUserId(userId);
        }
    }

    public void setEnabled(boolean isEnabled) {
        if (isUploaderReady()) {
            uploader.setEnabled(isEnabled);
        }
    }

    public void setSource(String source) {
        if (isUploaderReady()) {
            uploader.setSource(source);
        }
    }

    public void report(TrackEvent event) {
        // Null events stop here, so neither the interceptor nor the uploader ever receives null.
        if (event == null) {
            return;
        }
        if (isUploaderReady()) {
            // The interceptor gets the same object that is uploaded next, so any change it makes
            // to the event goes into the upload.
            if (interceptor != null) {
                interceptor.onIntercept(event);
            }
            uploader.report(event);
        }
    }

    public void reportPosition(int pageId, int widgetId) {
        report(new TrackEvent(pageId, widgetId));
    }

    public void flush() {
        if (isUploaderReady()) {
            uploader.flush();
        }
    }

    public void setHttpHandler(HttpRequestHandler httpHandler) {
        if (isUploaderReady()) {
            uploader.setHttpHandler(httpHandler);
        }
    }

    public void logCustom(String key, String value) {
        if (isUploaderReady()) {
            uploader.logCustom(key, value);
        }
    }

    /**
     * Logs once per skipped call, so each call dropped before init leaves one error line.
     */
    private boolean isUploaderReady() {
        if (uploader == null) {
            LogManager.INSTANCE.error("logUploader is null!");
            return false;
        }
        return true;
    }
}
