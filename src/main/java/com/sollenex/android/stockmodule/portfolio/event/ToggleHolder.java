/*
 * Mutable box for one on/off flag, set by the constructor and writable afterwards.
 */
package com.sollenex.android.stockmodule.portfolio.event;

public class ToggleHolder {
    public boolean enabled;

    public ToggleHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
