// Stand-in for React Native's com.facebook.react.ReactRootView: a plain container, no JS engine renders into it.
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    public ReactRootView(Context context) {
        super(context);
    }
}
