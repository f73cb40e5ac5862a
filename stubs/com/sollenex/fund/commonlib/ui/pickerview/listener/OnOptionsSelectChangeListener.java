// Part of the stand-in for the app's copy of the Android-PickerView library (com.contrarywind:Android-PickerView,
// not served by Maven Central), kept in the app's own package: called members only.
package com.sollenex.fund.commonlib.ui.pickerview.listener;

/** Told the positions whenever a wheel of an options picker moves. */
public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
