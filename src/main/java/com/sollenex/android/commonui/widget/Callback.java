/*
 * Declares a single no-argument callback, onAction, for callers to implement.
 */
package com.sollenex.android.commonui.widget;

public interface Callback {

    void onAction();
}
