/*
 * Gesture listener for a screen that must also be a Context, since the constructor casts it. It
 * reads the swipe distance and speed limits from that screen's resources once, then calls
 * swipeBack() when a fling passes them.
 */
package com.sollenex.android.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.sollenex.android.R;

/**
 * Turns a quick, mostly horizontal fling to the right into the screen's swipeBack(). A fling
 * shorter than gesture_min_distance or slower than gesture_threshold_velocity is not one.
 */
public class SwipeBackGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final SwipeBackable mSwipeBackable;
    private final int mSwipeMinDistance;
    private final int mSwipeThresholdVelocity;

    public SwipeBackGestureListener(SwipeBackable swipeBackable) {
        mSwipeBackable = swipeBackable;
        Context context = (Context) swipeBackable;
        mSwipeMinDistance = context.getResources().getDimensionPixelSize(R.dimen.gesture_min_distance);
        mSwipeThresholdVelocity = context.getResources().getDimensionPixelSize(R.dimen.gesture_threshold_velocity);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // When either event is missing, no swipe is recognized and the fling is not consumed.
        if (e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        // The fling must go rightward (dx positive), be at least twice as wide as tall, and be
        // fast enough horizontally; for example, dx 300 with dy 100 passes the shape test, while
        // dy 160 fails it.
        if (dx > mSwipeMinDistance && Math.abs(dx) > Math.abs(dy) * 2
                && Math.abs(velocityX) > mSwipeThresholdVelocity) {
            mSwipeBackable.swipeBack();
            return true;
        }
        return false;
    }
}
