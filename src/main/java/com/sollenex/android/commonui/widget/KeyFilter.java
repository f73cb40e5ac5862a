/*
 * Declares one check, isKeyAllowed, that answers whether a key code is permitted.
 */
package com.sollenex.android.commonui.widget;

public interface KeyFilter {

    boolean isKeyAllowed(int keyCode);
}
