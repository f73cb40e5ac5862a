/*
 * Holds process-wide settings in one lazily created instance: the Context and HttpService passed
 * to init, a token source, and an enabled flag with a change listener. init has to run before
 * getHttpService, which throws otherwise. getToken asks the provider again on each call, so no
 * token is kept here.
 */
package com.sollenex.android.foundation;

import android.content.Context;

import com.sollenex.android.foundation.http.HttpService;

import java.util.HashMap;
import java.util.Map;

/**
 * Config
 */

public class FoundationConfig {

    private static FoundationConfig instance;

    private HttpService httpService = null;
    private Context context = null;
    private Map<String, Object> attributes = new HashMap<>();


    /**
     * Call this before getHttpService; a second call replaces both values.
     */
    public void init(Context context, HttpService httpService) {
        this.context = context;
        this.httpService = httpService;

    }

    private StringProvider tokenProvider;

    private StateListener stateListener;

    private boolean enabled = false;

    public static FoundationConfig getInstance() {
        if (instance == null) {
            instance = new FoundationConfig();
        }
        return instance;
    }

    private FoundationConfig() {
    }

    public HttpService getHttpService() {
        // Null means init has not run or was given null, so this fails at once instead of handing
        // out null.
        if (httpService == null) {
            throw new RuntimeException("must be init first");
        }
        return httpService;
    }

    public Context getContext() {
        return context;
    }

    public void setEnabled(boolean enabled) {
        // Repeated values are ignored, so setting true twice notifies the listener only once.
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (stateListener != null) {
            stateListener.onChanged(this.enabled);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    private long lastUpdateTime = -10000L;
    private boolean active = true;

    public String getToken() {
        return tokenProvider == null ? null : tokenProvider.provide();
    }

    public void setTokenProvider(StringProvider tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    public interface StateListener {
        void onChanged(boolean enabled);
    }
}
