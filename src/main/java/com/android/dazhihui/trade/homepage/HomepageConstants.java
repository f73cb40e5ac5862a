/*
 * Gives implementers one shared zero-length String array, reusable because it holds nothing.
 */
package com.android.dazhihui.trade.homepage;

public interface HomepageConstants {
    String[] EMPTY_STRINGS = new String[0];
}
