/*
 * Edit text that keeps a plain cursor at the end of the text and records every text watcher added
 * to it in a list.
 */
package com.sollenex.fund.commonlib.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("AppCompatCustomView")
public class LastInputEditText extends EditText {

    List<TextWatcher> watchers = new ArrayList<>();

    public LastInputEditText(Context context) {
        super(context);
    }

    public LastInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LastInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // Each watcher is both recorded here and registered with the view as usual.
        watchers.add(watcher);
        super.addTextChangedListener(watcher);
    }

    /**
     * Empties only this list; no watcher is removed from the view.
     */
    public void clearWatchers() {
        if (watchers != null) {
            watchers.clear();
        }
    }


    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // 保持光标在最后一个
        super.onSelectionChanged(selStart, selEnd);

        // Only a collapsed cursor is moved. A range selection, for example from 2 to 5, is left as
        // it is.
        if (selStart == selEnd) {
            setSelection(getText().length());
        }
    }
}
