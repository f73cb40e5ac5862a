/*
 * Settings for the web layer, filled in through the nested Builder and later adjusted through
 * protected setters. The builder collects values, build() passes itself to the private
 * constructor, which copies them across. SnowballWebManager, in the same package, holds the built
 * config and uses the protected setters to change title, share URL, token, cache and debug flags
 * after init.
 */
package com.sollenex.gear.common.js;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SnowballWebConfig {

    private boolean debug;
    private String appName;
    private String pageTitle;
    private String shareUrl;
    private String token;
    private boolean cacheEnabled;
    private final ArrayList<String> domains = new ArrayList<>();
    private ArrayMap<String, String> headers;

    private SnowballWebConfig(Builder builder) {
        debug = builder.debug;
        appName = builder.appName;
        pageTitle = builder.pageTitle;
        shareUrl = builder.shareUrl;
        token = builder.token;
        cacheEnabled = builder.cacheEnabled;
        // A builder that never called setDomains leaves this list empty, which build() accepts but
        // getDomains later rejects.
        if (builder.domains != null) {
            domains.addAll(Arrays.asList(builder.domains));
        }
        // Takes the builder's own map object rather than copying it, so both refer to the same
        // ArrayMap.
        headers = builder.headers;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    /**
     * Example: a config built with setDomains("a", "b") returns the two-element list; one built
     * without domains throws here, not at build time.
     */
    public List<String> getDomains() {
        if (domains.isEmpty()) {
            throw new IllegalArgumentException("you should set domains when SnowballWebManager init");
        }

        return domains;
    }

    public ArrayMap<String, String> getHeaders() {
        return headers;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * Protected, so callable from this package, which is how SnowballWebManager changes it after
     * init.
     */
    protected void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    protected void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    protected void setDebug(boolean debug) {
        this.debug = debug;
    }

    protected void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean debug;
        private String appName;
        private String pageTitle;
        private String shareUrl;
        private String token;
        private boolean cacheEnabled;
        private String[] domains;
        /**
         * Created once per builder and never filled by any builder method here, so built configs
         * start with an empty header map.
         */
        private final ArrayMap<String, String> headers = new ArrayMap<>();

        private Builder() {
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setPageTitle(String pageTitle) {
            this.pageTitle = pageTitle;
            return this;
        }

        public Builder setCacheEnabled(boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
            return this;
        }

        public Builder setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
            return this;
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        /**
         * Keeps the varargs array itself; calling with no arguments stores an empty array and
         * yields an empty domain list.
         */
        public Builder setDomains(String... domains) {
            this.domains = domains;
            return this;
        }

        public SnowballWebConfig build() {
            return new SnowballWebConfig(this);
        }
    }
}
