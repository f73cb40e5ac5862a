/*
 * Gesture listener that forwards only the vertical fling velocity to the wheel view it was built
 * with. It returns true so the detector treats the fling as consumed, and horizontal velocity is
 * ignored.
 */
package com.sollenex.android.stockmodule.view.wheel.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.sollenex.android.stockmodule.view.wheel.view.WheelLoopView;

public final class WheelFlingListener extends GestureDetector.SimpleOnGestureListener {

    private final WheelLoopView wheelView;

    public WheelFlingListener(WheelLoopView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                 float velocityY) {
        wheelView.fling(velocityY);
        return true;
    }
}
