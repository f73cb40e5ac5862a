/*
 * Contract for an object that supplies one String label.
 */
package com.sollenex.android.stockmodule.view.wheel.label;

public interface WheelLabelProvider {
    String getLabel();
}
