// Stand-in for React Native's com.facebook.react.bridge.ReactApplicationContext.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        // Falls back to the given context where React Native would pass null.
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
