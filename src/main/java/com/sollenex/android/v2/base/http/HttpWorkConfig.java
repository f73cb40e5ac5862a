/*
 * Mutable settings object for HTTP work, holding app name, environment, tags, base URL, Android
 * context, API client and token. Each setter returns the same instance so calls can be chained
 * after the constructor.
 */
package com.sollenex.android.v2.base.http;

import android.content.Context;

import com.sollenex.android.base.http.ApiClient;

import java.util.ArrayList;
import java.util.List;

public final class HttpWorkConfig {
    public String appName;
    public String environment;
    public List<String> tags;
    public String baseUrl;
    public Context context;
    public ApiClient client;
    public String token;

    /**
     * The constructor presets appName and environment and starts tags as an empty list. baseUrl,
     * client and token stay null until set, and token has no setter, so it is assigned directly.
     */
    public HttpWorkConfig(Context context) {
        this.context = context;
        appName = "xueqiu";
        environment = "production";
        tags = new ArrayList<>();
    }

    public HttpWorkConfig setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public HttpWorkConfig setEnvironment(String environment) {
        this.environment = environment;
        return this;
    }

    /**
     * Stores the caller's list reference as given, so a null argument replaces the default empty
     * list.
     */
    public HttpWorkConfig setTags(List<String> tags) {
        this.tags = tags;
        return this;
    }

    public HttpWorkConfig setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public HttpWorkConfig setClient(ApiClient client) {
        this.client = client;
        return this;
    }
}
