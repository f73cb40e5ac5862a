// Stand-in for React Native's com.facebook.react.uimanager.ReactShadowNode.
package com.facebook.react.uimanager;

public interface ReactShadowNode<T extends ReactShadowNode> {
}
