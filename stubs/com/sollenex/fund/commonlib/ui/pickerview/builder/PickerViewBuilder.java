// Part of the stand-in for the app's copy of the Android-PickerView library (com.contrarywind:Android-PickerView,
// not served by Maven Central), kept in the app's own package: called members only.
package com.sollenex.fund.commonlib.ui.pickerview.builder;

import android.content.Context;

import com.sollenex.fund.commonlib.ui.pickerview.listener.OnOptionsChangeListener;
import com.sollenex.fund.commonlib.ui.pickerview.listener.OnOptionsSelectListener;
import com.sollenex.fund.commonlib.ui.pickerview.view.PickerView;

/**
 * Builds a two-level picker (a first wheel and a second one whose items follow it). As with
 * OptionsPickerBuilder the divider keeps the framework's look and no labels are shown.
 */
public class PickerViewBuilder {
    private final PickerOptions options;

    public PickerViewBuilder(Context context, OnOptionsSelectListener listener) {
        options = new PickerOptions(context);
        options.optionsSelectListener = listener;
    }

    public PickerViewBuilder setSelectOptions(int option1, int option2) {
        options.option1 = option1;
        options.option2 = option2;
        return this;
    }

    public PickerViewBuilder setCyclic(boolean cyclic) {
        options.cyclic1 = options.cyclic2 = options.cyclic3 = cyclic;
        return this;
    }

    public PickerViewBuilder setContentTextSize(int size) {
        options.contentTextSize = size;
        return this;
    }

    public PickerViewBuilder setDividerColor(int color) {
        return this;
    }

    public PickerViewBuilder setTextColorCenter(int color) {
        options.textColorCenter = color;
        return this;
    }

    public PickerViewBuilder setBgColor(int color) {
        options.bgColor = color;
        return this;
    }

    public PickerViewBuilder setTitleBgColor(int color) {
        options.titleBgColor = color;
        return this;
    }

    public PickerViewBuilder setTitleColor(int color) {
        options.titleColor = color;
        return this;
    }

    public PickerViewBuilder setCancelColor(int color) {
        options.cancelColor = color;
        return this;
    }

    public PickerViewBuilder setSubmitColor(int color) {
        options.submitColor = color;
        return this;
    }

    public PickerViewBuilder setCenterLabel(boolean centerLabel) {
        return this;
    }

    public PickerViewBuilder setOutsideColor(int color) {
        options.outSideColor = color;
        return this;
    }

    public PickerViewBuilder setOptionsChangeListener(OnOptionsChangeListener listener) {
        options.optionsChangeListener = listener;
        return this;
    }

    public <T> PickerView<T> build() {
        return new PickerView<>(options);
    }
}
