/*
 * Wraps a MotionEvent behind a small pointer API, and obtain picks this form or MotionEventWrapper
 * at runtime. This form reports a single pointer with id 0, and its coordinates are the event's
 * own.
 */
package com.sollenex.android.common.widget;

import android.view.MotionEvent;

public class MotionEventWrapper2 {

    protected MotionEvent event;

    protected MotionEventWrapper2(MotionEvent event) {
        this.event = event;
    }

    // Falls back to the single-pointer wrapper when the multi-pointer one fails verification.
    public static MotionEventWrapper2 obtain(MotionEvent event) {
        try {
            return new MotionEventWrapper(event);
        } catch (VerifyError e) {
            return new MotionEventWrapper2(event);
        }
    }
    public int getAction() {
        return event.getAction();
    }

    public float getX() {
        return event.getX();
    }

    /**
     * Only index 0 is meaningful here. Indexes above 0 throw IllegalArgumentException, and the
     * others return the single pointer's X.
     */
    public float getX(int pointerIndex) {
        checkPointerIndex(pointerIndex);

        return getX();
    }

    public float getY() {
        return event.getY();
    }

    public float getY(int pointerIndex) {
        checkPointerIndex(pointerIndex);

        return getY();
    }

    public int getPointerId(int pointerIndex) {
        checkPointerIndex(pointerIndex);

        // The lone pointer is always reported as id 0.
        return 0;
    }
    private void checkPointerIndex(int pointerIndex) {
        if (pointerIndex > 0) {
            throw new IllegalArgumentException("Invalid pointer index for Donut/Cupcake");
        }
    }

    public int getPointerCount() {
        return 1;
    }
}
