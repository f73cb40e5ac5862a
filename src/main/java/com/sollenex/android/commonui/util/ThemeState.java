/*
 * Eagerly created singleton exposing an enabled flag that starts true; no code shown here changes
 * it.
 */
package com.sollenex.android.commonui.util;

public class ThemeState {
    private boolean enabled = true;

    private static ThemeState instance = new ThemeState();

    public static ThemeState getInstance() {
        return instance;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
