/*
 * toName gives null for any class passed to it.
 */
package com.zalnolia.tools.androidpn.client;

public class NameUtils {

    public static String toName(Class klass) {
        return null;
    }
}
