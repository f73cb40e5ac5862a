/*
 * Lets the user pick two hours with side-by-side NumberPickers in a dialog. onCreateDialogView
 * builds the pickers and seeds them from the persisted "start,end" string, and onDialogClosed
 * reads them back on a positive close. Only setPeriod writes the string and updates the summary.
 */
package com.sollenex.android.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.preference.DialogPreference;

/**
 * The quiet hours of the push messages: a start and an end hour (0-23), kept as "start,end"
 * (e.g. "23,7"). A confirmed pick goes to the change listener; setPeriod keeps it.
 */
public class ReceivePeriodPreference extends DialogPreference {
    /**
     * These are set in onCreateDialogView and read in onDialogClosed, so they exist only once the
     * dialog has been built.
     */
    private NumberPicker startPicker;
    private NumberPicker endPicker;

    public ReceivePeriodPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        startPicker = hourPicker();
        endPicker = hourPicker();
        layout.addView(startPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(endPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        String[] period = getPeriod().split(",");
        // parseInt needs both parts to be whole numbers; the "0,0" fallback puts both pickers at
        // 0.
        startPicker.setValue(Integer.parseInt(period[0]));
        endPicker.setValue(Integer.parseInt(period[1]));
        return layout;
    }

    private NumberPicker hourPicker() {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(0);
        picker.setMaxValue(23);
        return picker;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // The result of callChangeListener is ignored and nothing is stored here; the value
            // sticks, and the summary changes, only if a listener calls setPeriod.
            callChangeListener(startPicker.getValue() + "," + endPicker.getValue());
        }
    }

    /**
     * The period kept, "start,end"; none kept reads "0,0".
     */
    public String getPeriod() {
        return getPersistedString("0,0");
    }

    public void setPeriod(String period) {
        persistString(period);
        String[] hours = period.split(",");
        // For "23,7" the summary reads "23:00 - 7:00"; a string without a comma has no hours[1]
        // and throws.
        setSummary(hours[0] + ":00 - " + hours[1] + ":00");
    }
}
