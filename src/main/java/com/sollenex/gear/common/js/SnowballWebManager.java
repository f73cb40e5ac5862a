/*
 * Process-wide holder of the single SnowballWebConfig: init stores it, and every setter and
 * getConfig first checks it is present, then reads or mutates that same config object.
 */
package com.sollenex.gear.common.js;

public final class SnowballWebManager {
    private SnowballWebConfig config;

    private SnowballWebManager() {
    }

    /**
     * The holder class loads on first call, giving lazy, thread-safe creation of the one instance.
     */
    public static final SnowballWebManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Each call replaces any earlier config; a null config is rejected before anything is stored.
     */
    public static void init(SnowballWebConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("config is null");
        }
        SnowballWebManager.getInstance().setConfig(config);
    }

    private void setConfig(SnowballWebConfig config) {
        this.config = config;
    }

    public void setPageTitle(String title) {
        checkInit();
        config.setPageTitle(title);
    }

    public void setShareUrl(String shareUrl) {
        checkInit();
        config.setShareUrl(shareUrl);
    }

    public void setToken(String token) {
        checkInit();
        config.setToken(token);
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        checkInit();
        config.setCacheEnabled(cacheEnabled);
    }

    public void setDebug(boolean debug) {
        checkInit();
        config.setDebug(debug);
    }

    public SnowballWebConfig getConfig() {
        checkInit();
        return config;
    }

    /**
     * Any use before init fails with IllegalStateException rather than a NullPointerException.
     */
    private void checkInit() {
        if (config == null) {
            throw new IllegalStateException("you must call SnowballWebManager.init(SnowballWebConfig config) first!");
        }
    }

    private static class InstanceHolder {
        private static final SnowballWebManager instance = new SnowballWebManager();
    }
}
