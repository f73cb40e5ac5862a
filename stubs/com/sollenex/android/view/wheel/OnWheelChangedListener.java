package com.sollenex.android.view.wheel;

/**
 * Part of the app's copy of the android-wheel widget (kankan's WheelView, not served): told when
 * the wheel's current item changes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
