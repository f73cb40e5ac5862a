// Part of the stand-in for the app's copy of the Android-PickerView library (com.contrarywind:Android-PickerView,
// not served by Maven Central), kept in the app's own package: called members only.
package com.sollenex.fund.commonlib.ui.pickerview.listener;

import java.util.Date;

/** Told the date the wheels show whenever a wheel of a time picker moves. */
public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
