/*
 * One JavaScript bridge method, given the host and a raw parameter string.
 */
package com.sollenex.gear.common.js;

public interface JsHandler {

    boolean handle(JsBridgeHost host, String params);
}
