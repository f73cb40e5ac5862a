/*
 * Contract for an object whose enabled flag can be set and then read back.
 */
package com.android.dazhihui.listener;

public interface ToggleListener {
    void setEnabled(boolean k);

    boolean isEnabled();
}
