// Stand-in for React Native's com.facebook.react.uimanager.ViewManager.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C extends ReactShadowNode> {
    public abstract String getName();
}
