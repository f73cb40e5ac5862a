/*
 * Callback that receives the index of the item a wheel selects.
 */
package com.sollenex.android.stockmodule.view.wheel.gesture;

public interface WheelItemSelectedListener {
    void onItemSelected(int index);
}
