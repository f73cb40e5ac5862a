// Part of the stand-in for the app's copy of the Android-PickerView library (com.contrarywind:Android-PickerView,
// not served by Maven Central), kept in the app's own package: called members only.
package com.sollenex.fund.commonlib.ui.pickerview.listener;

import android.view.View;

/** Told the picked positions (one per wheel, 0 for a wheel not shown) when the submit button is tapped. */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
