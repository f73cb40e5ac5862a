/*
 * Lets a session decide, per URL, whether to take over web view navigation.
 */
package com.sollenex.gear.common.js;

public interface JsNavigationListener {
    boolean shouldOverrideUrlLoading(JsBridgeHost host, String url);
}
