/*
 * Builds a dialog in code with a title, two side-by-side number pickers and an OK button. Each
 * picker's value is an index into its own option array, set up by setTimeOptions through fill. On
 * OK the two indexes are looked up in the stored arrays and passed with their texts to the
 * listener, and the dialog closes. setTimeOptions keeps the stored arrays and the pickers in step,
 * which the confirm handler relies on since it reads both.
 */
package com.sollenex.android.common.setting;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Picks a start and an end time from two option lists (hourly "0:00".."23:00" unless
 * setTimeOptions gives others) and hands both texts and indexes to the listener on confirm.
 */
public class TimeSelectorDialog extends Dialog {
    /**
     * Shared default options, filled once: index i holds i + ":00", so index 8 is "8:00" and index
     * 23 is "23:00".
     */
    private static final String[] HOURS = new String[24];

    static {
        for (int i = 0; i < 24; i++) {
            HOURS[i] = i + ":00";
        }
    }

    public interface OnTimeSelectedListener {
        void onTimeSelected(String startTime, int startIndex, String endTime, int endIndex);
    }

    private final TextView titleView;
    private final NumberPicker startPicker;
    private final NumberPicker endPicker;
    private String[] startOptions = HOURS;
    private String[] endOptions = HOURS;
    private OnTimeSelectedListener listener;

    public TimeSelectorDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        LinearLayout pickers = new LinearLayout(context);
        startPicker = new NumberPicker(context);
        endPicker = new NumberPicker(context);
        // Zero width with weight 1 on each picker splits the row into equal halves; -2 is
        // WRAP_CONTENT for the height.
        pickers.addView(startPicker, new LinearLayout.LayoutParams(0, -2, 1));
        pickers.addView(endPicker, new LinearLayout.LayoutParams(0, -2, 1));
        Button confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(v -> {
            int start = startPicker.getValue();
            int end = endPicker.getValue();
            // With no listener the choice is dropped, but the dialog still closes.
            if (listener != null) {
                listener.onTimeSelected(startOptions[start], start, endOptions[end], end);
            }
            dismiss();
        });
        root.addView(titleView);
        root.addView(pickers);
        root.addView(confirm);
        setContentView(root);
        // Fills both pickers with the default hours, giving them their range and labels.
        setTimeOptions(HOURS, HOURS);
    }

    public void setDialogTitle(String title) {
        titleView.setText(title);
    }

    public void setTimeOptions(String[] start, String[] end) {
        startOptions = start;
        endOptions = end;
        fill(startPicker, start);
        fill(endPicker, end);
    }

    private static void fill(NumberPicker picker, String[] options) {
        // The old labels are cleared before the range changes, and the new ones go in only after
        // the range 0..length-1 is set, because setDisplayedValues rejects an array shorter than
        // the current range.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(options.length - 1);
        picker.setDisplayedValues(options);
        // Each refill resets the selection to the first option, so an earlier selection is lost.
        picker.setValue(0);
    }

    public void setSelectedIndexes(int startIndex, int endIndex) {
        startPicker.setValue(startIndex);
        endPicker.setValue(endIndex);
    }

    /** Selects the options whose texts are given; a text not among the options leaves its side as it is. */
    public void setTime(String startTime, String endTime) {
        // indexOf compares with equals and takes the first match when texts repeat.
        int start = Arrays.asList(startOptions).indexOf(startTime);
        int end = Arrays.asList(endOptions).indexOf(endTime);
        if (start >= 0) {
            startPicker.setValue(start);
        }
        if (end >= 0) {
            endPicker.setValue(end);
        }
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }
}
