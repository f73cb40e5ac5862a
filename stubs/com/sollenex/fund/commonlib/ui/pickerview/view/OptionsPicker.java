// Part of the stand-in for the app's copy of the Android-PickerView library (com.contrarywind:Android-PickerView,
// not served by Maven Central), kept in the app's own package: called members only.
package com.sollenex.fund.commonlib.ui.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.sollenex.fund.commonlib.ui.pickerview.builder.PickerOptions;

import java.util.Collections;
import java.util.List;

/**
 * An options picker: a wheel of items and, when given, a second wheel whose items follow the
 * first one's position. Submit hands both positions to the OnOptionsSelectListener.
 */
public class OptionsPicker<T> extends BasePickerView {
    private final NumberPicker wheel1;
    private final NumberPicker wheel2;
    private List<? extends List<T>> items2 = Collections.emptyList();

    public OptionsPicker(PickerOptions options) {
        super(options);
        wheel1 = addWheel(options.cyclic1);
        wheel2 = addWheel(options.cyclic2);
        wheel1.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (newVal < items2.size()) {
                setItems(wheel2, labels(items2.get(newVal)), wheel2.getValue());
            }
            itemsChanged();
        });
        wheel2.setOnValueChangedListener((picker, oldVal, newVal) -> itemsChanged());
    }

    public void setPicker(List<T> items) {
        setPicker(items, null);
    }

    public void setPicker(List<T> items, List<? extends List<T>> subItems) {
        items2 = subItems == null ? Collections.<List<T>>emptyList() : subItems;
        setItems(wheel1, labels(items), options.option1);
        int first = wheel1.getVisibility() == View.VISIBLE ? wheel1.getValue() : 0;
        setItems(wheel2, first < items2.size() ? labels(items2.get(first)) : new String[0], options.option2);
    }

    private static String[] labels(List<?> items) {
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        return labels;
    }

    private int position(NumberPicker wheel) {
        return wheel.getVisibility() == View.VISIBLE ? wheel.getValue() : 0;
    }

    private void itemsChanged() {
        int o1 = position(wheel1);
        int o2 = position(wheel2);
        if (options.optionsSelectChangeListener != null) {
            options.optionsSelectChangeListener.onOptionsSelectChanged(o1, o2, 0);
        }
        if (options.optionsChangeListener != null) {
            options.optionsChangeListener.onOptionsChanged(o1, o2, 0);
        }
        if (options.itemSelectedListener != null) {
            options.itemSelectedListener.onItemSelected(o1, o2, 0);
        }
    }

    @Override
    protected void onSubmit(View v) {
        if (options.optionsSelectListener != null) {
            options.optionsSelectListener.onOptionsSelect(position(wheel1), position(wheel2), 0, v);
        }
    }
}
