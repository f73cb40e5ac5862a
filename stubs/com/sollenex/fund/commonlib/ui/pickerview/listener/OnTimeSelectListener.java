// Part of the stand-in for the app's copy of the Android-PickerView library (com.contrarywind:Android-PickerView,
// not served by Maven Central), kept in the app's own package: called members only.
package com.sollenex.fund.commonlib.ui.pickerview.listener;

import android.view.View;

import java.util.Date;

/** Told the picked date when the submit button of a time picker is tapped. */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
