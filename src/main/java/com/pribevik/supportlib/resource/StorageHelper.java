/*
 * Static save and load of string data under a key; loadStrings returns null as written.
 */
package com.pribevik.supportlib.resource;

import android.content.Context;

public class StorageHelper {

    public static void saveStringsBinary(Context ctx, String key, String data) {
    }


    public static String[] loadStrings(Context ctx, String key) {
        return null;
    }
}
