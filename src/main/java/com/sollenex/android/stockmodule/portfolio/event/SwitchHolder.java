/*
 * Mutable box for one on/off flag, set by the constructor and writable afterwards.
 */
package com.sollenex.android.stockmodule.portfolio.event;

public class SwitchHolder {
    public boolean enabled;

    public SwitchHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
