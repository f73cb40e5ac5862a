// Part of the stand-in for the app's copy of the Android-PickerView library (com.contrarywind:Android-PickerView,
// not served by Maven Central), kept in the app's own package: called members only.
package com.sollenex.fund.commonlib.ui.pickerview.callback;

import android.view.View;

public class PickerListeners {
    /** Told when the cancel button of a picker is tapped (the picker closes after it). */
    public interface OnCancelClickListener {
        void onClick(View view);
    }
}
