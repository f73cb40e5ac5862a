/*
 * Keeps the process-wide React Native config and re-initializes ReactNativeHolder whenever the
 * bundle path changes. setConfig must run first: getConfig, clearBundle and setBundlePath throw
 * IllegalStateException while no config is set, and applyConfig then does nothing.
 */
package com.sollenex.android.rn;

public final class RnConfigHolder {

    private static ReactNativeConfigBuilder config;

    public static void setConfig(ReactNativeConfigBuilder options) {
        if (options != null) {
            config = options;
        } else {
            throw new IllegalArgumentException("options is null!");
        }
    }

    static ReactNativeConfigBuilder getConfig() {
        checkInitialized();
        return config;
    }

    static void clearBundle() {
        checkInitialized();
        // An empty path means no downloaded bundle is used.
        config.setBundleFilePath("");
        ReactNativeHolder.INSTANCE.init(config);
    }

    static void setBundlePath(String bundlePath) {
        checkInitialized();
        config.setBundleFilePath(bundlePath);
        ReactNativeHolder.INSTANCE.init(config);
    }

    static void applyConfig() {
        if (config == null) {
            return;
        }
        ReactNativeHolder.INSTANCE.init(config);
    }

    private static void checkInitialized() {
        if (config == null) {
            throw new IllegalStateException("you should init config first");
        }
    }
}
