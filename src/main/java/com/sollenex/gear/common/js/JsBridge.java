/*
 * Contract for a named bridge that invokes functions on a host and reports its modules.
 */
package com.sollenex.gear.common.js;

public interface JsBridge {
    String getBridgeName();

    void invoke(JsBridgeHost host, String funcName);

    boolean hasModule(String name);
}
