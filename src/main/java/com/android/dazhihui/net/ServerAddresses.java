/*
 * Constant array of four host:port strings; as an interface field it is implicitly public, static
 * and final.
 */
package com.android.dazhihui.net;

public interface ServerAddresses {
    String[] serverAddresses = new String[] { "203.0.113.10:12346",
            "203.0.113.11:12346", "203.0.113.12:12346",
            "203.0.113.13:12346", };
}
