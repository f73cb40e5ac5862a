package com.sollenex.android;

import android.os.IBinder;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

/**
 * Robolectric's input method shadow answers every hide with true, as if a keyboard had gone down. A device answers
 * false when no keyboard was shown: the chat shows its emotion panel at once on that false and otherwise waits for
 * the keyboard to go. Named in robolectric.properties, this one answers as a device does.
 */
@Implements(InputMethodManager.class)
public class DeviceInputMethod extends ShadowInputMethodManager {

    @Implementation
    @Override
    protected boolean hideSoftInputFromWindow(IBinder windowToken, int flags, ResultReceiver resultReceiver) {
        boolean shown = isSoftInputVisible();
        return super.hideSoftInputFromWindow(windowToken, flags, resultReceiver) && shown;
    }
}
