// Stand-in for React Native's com.facebook.react.shell.MainReactPackage (core modules of the runtime, not built here).
package com.facebook.react.shell;

import com.facebook.react.ReactPackage;

public class MainReactPackage implements ReactPackage {
    private final MainPackageConfig config;

    public MainReactPackage(MainPackageConfig config) {
        this.config = config;
    }
}
