// Stand-in for React Native's com.facebook.react.ReactRootView: a plain container, no JS engine renders into it;
// a module started on it prints one line ("react native: startReactApplication MODULE ...") and fails.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    public ReactRootView(Context context) {
        super(context);
    }

    /** There is no JS engine in this build: starting a module fails. */
    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
        System.out.println("react native: startReactApplication " + moduleName + " " + initialProperties + " (no JS engine)");
        throw new IllegalStateException("React Native runtime is not available: " + moduleName);
    }

    public void unmountReactApplication() {
        removeAllViews();
    }
}
