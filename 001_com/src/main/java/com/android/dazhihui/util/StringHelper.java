package com.android.dazhihui.util;

/**
 * Holds only the static trimValue helper and keeps no state.
 */
public class StringHelper {
    public static String trimValue(String str){
        return null;
    }
}
