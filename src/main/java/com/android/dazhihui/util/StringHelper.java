package com.android.dazhihui.util;

/**
 * Holds only the static trimValue helper and keeps no state.
 */
public class StringHelper {
    /**
     * str without leading and trailing blanks, "" for null.
     */
    public static String trimValue(String str){
        return str == null ? "" : str.trim();
    }
}
