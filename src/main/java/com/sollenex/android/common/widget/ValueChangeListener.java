/*
 * Callback given the previous and the new integer when a value changes.
 */
package com.sollenex.android.common.widget;

public interface ValueChangeListener {
    public void onValueChanged(int oldValue, int newValue);
}
