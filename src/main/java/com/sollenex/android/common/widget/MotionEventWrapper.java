/*
 * Answers pointer coordinate, count and id queries by forwarding them unchanged to the MotionEvent
 * held in the inherited event field, using the pointer-index overloads of MotionEvent's getters.
 */
package com.sollenex.android.common.widget;

import android.view.MotionEvent;

public class MotionEventWrapper extends MotionEventWrapper2 {

    protected MotionEventWrapper(MotionEvent motionEvent) {
        super(motionEvent);
    }

    @Override
    public float getX(int pointerIndex) {
        return event.getX(pointerIndex);
    }

    @Override
    public float getY(int pointerIndex) {
        return event.getY(pointerIndex);
    }

    @Override
    public int getPointerCount() {
        return event.getPointerCount();
    }

    @Override
    public int getPointerId(int pointerIndex) {
        return event.getPointerId(pointerIndex);
    }
}
