package com.sollenex.android.view.wheel;

/**
 * Part of the app's copy of the android-wheel widget (kankan's WheelView, not served): told when
 * the wheel starts and stops scrolling.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
