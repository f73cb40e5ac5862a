/*
 * Holds two public strings; the constructor takes first, then second.
 */
package com.sollenex.android.stockmodule.stockdetail.fund;

public class StringPair {
    public String second;
    public String first;
    public StringPair(String f, String s) {
        second = s;
        first = f;
    }
}
