// Part of the stand-in for the app's copy of the Android-PickerView library (com.contrarywind:Android-PickerView,
// not served by Maven Central), kept in the app's own package: the options picker under the name
// the callers of PickerViewBuilder use.
package com.sollenex.fund.commonlib.ui.pickerview.view;

import com.sollenex.fund.commonlib.ui.pickerview.builder.PickerOptions;

public class PickerView<T> extends OptionsPicker<T> {
    public PickerView(PickerOptions options) {
        super(options);
    }
}
