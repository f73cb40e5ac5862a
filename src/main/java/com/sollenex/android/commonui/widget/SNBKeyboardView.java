package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * The keyboard of the app's own input panels (trade prices and volumes, passwords, stock codes):
 * the platform's KeyboardView, placed by the keyboard layouts.
 */
public class SNBKeyboardView extends KeyboardView {

    public SNBKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
