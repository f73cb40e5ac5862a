// Part of the stand-in for the app's copy of the Android-PickerView library (com.contrarywind:Android-PickerView,
// not served by Maven Central), kept in the app's own package: called members only.
package com.sollenex.fund.commonlib.ui.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.sollenex.fund.commonlib.ui.pickerview.builder.PickerOptions;

import java.util.Calendar;

/**
 * A date/time picker: one wheel for each of year, month, day, hours, minutes and seconds that the
 * type switches on, opening on the set date. The year wheel spans the range date's years, the day
 * wheel the days of the month shown, and the picked date is kept within the range.
 */
public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final NumberPicker[] fieldWheels = new NumberPicker[FIELDS.length];
    private final Calendar shown = Calendar.getInstance();

    public TimePickerView(PickerOptions options) {
        super(options);
        if (options.date != null) {
            shown.setTimeInMillis(options.date.getTimeInMillis());
        }
        clampToRange(shown);
        for (int i = 0; i < FIELDS.length; i++) {
            if (i < options.type.length && options.type[i]) {
                final int field = FIELDS[i];
                NumberPicker wheel = addWheel(false);
                wheel.setOnValueChangedListener((picker, oldVal, newVal) -> {
                    // the day is kept within the month shown (31 March -> April -> 30 April)
                    int day = field == Calendar.DAY_OF_MONTH ? newVal : shown.get(Calendar.DAY_OF_MONTH);
                    shown.set(Calendar.DAY_OF_MONTH, 1);
                    shown.set(field, newVal);
                    shown.set(Calendar.DAY_OF_MONTH, Math.min(day, shown.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    fillWheels();
                    if (options.timeSelectChangeListener != null) {
                        options.timeSelectChangeListener.onTimeSelectChanged(picked().getTime());
                    }
                });
                fieldWheels[i] = wheel;
            }
        }
        fillWheels();
    }

    /** Sets each wheel's bounds for the date shown and moves it there. */
    private void fillWheels() {
        for (int i = 0; i < FIELDS.length; i++) {
            NumberPicker wheel = fieldWheels[i];
            if (wheel == null) {
                continue;
            }
            int min = shown.getActualMinimum(FIELDS[i]);
            int max = shown.getActualMaximum(FIELDS[i]);
            if (i == 0) {
                min = options.startDate != null ? options.startDate.get(Calendar.YEAR) : shown.get(Calendar.YEAR) - 100;
                max = options.endDate != null ? options.endDate.get(Calendar.YEAR) : shown.get(Calendar.YEAR) + 100;
            }
            String[] labels = new String[max - min + 1];
            for (int v = min; v <= max; v++) {
                // months count from 0 in Calendar and from 1 on the wheel
                labels[v - min] = String.valueOf(FIELDS[i] == Calendar.MONTH ? v + 1 : v);
            }
            wheel.setDisplayedValues(null);
            wheel.setMinValue(min);
            wheel.setMaxValue(max);
            wheel.setDisplayedValues(labels);
            wheel.setValue(shown.get(FIELDS[i]));
        }
    }

    /** The date the wheels stand on (the day kept within its month), within the range. */
    private Calendar picked() {
        Calendar picked = (Calendar) shown.clone();
        picked.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (fieldWheels[i] != null && FIELDS[i] != Calendar.DAY_OF_MONTH) {
                picked.set(FIELDS[i], fieldWheels[i].getValue());
            }
        }
        int day = fieldWheels[2] != null ? fieldWheels[2].getValue() : shown.get(Calendar.DAY_OF_MONTH);
        picked.set(Calendar.DAY_OF_MONTH, Math.min(day, picked.getActualMaximum(Calendar.DAY_OF_MONTH)));
        clampToRange(picked);
        return picked;
    }

    private void clampToRange(Calendar calendar) {
        if (options.startDate != null && calendar.before(options.startDate)) {
            calendar.setTimeInMillis(options.startDate.getTimeInMillis());
        }
        if (options.endDate != null && calendar.after(options.endDate)) {
            calendar.setTimeInMillis(options.endDate.getTimeInMillis());
        }
    }

    @Override
    protected void onSubmit(View v) {
        if (options.timeSelectListener != null) {
            options.timeSelectListener.onTimeSelect(picked().getTime(), v);
        }
    }
}
