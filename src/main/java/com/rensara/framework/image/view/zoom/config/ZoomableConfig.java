/*
 * Tracks up to two pointers by id in parallel slot arrays, filled in slots 0 to count-1. Each
 * start and current pair describes one slot. onTouchEvent copies move positions into the current
 * arrays and sends updates. Any down, up or pointer change ends the running gesture, rebuilds the
 * slots from the pointers still down and begins again. The getters derive pivot, translation and
 * scale from these arrays, so a listener can read them inside its callbacks. restartGesture lets
 * the listener re-base the start positions while a gesture runs.
 */
package com.rensara.framework.image.view.zoom.config;

import android.view.MotionEvent;

/**
 * Follows up to two pointers and reports one transform gesture: the pivot where it began, how far
 * it moved and how much the pointers spread apart. A change in the set of pointers ends the
 * gesture and begins a new one from the pointers still down.
 */
public class ZoomableConfig {

    /**
     * Calls come as one begin, then updates, then one end; restartGesture can send a further begin
     * with no end between.
     */
    public interface Listener {
        void onGestureBegin(ZoomableConfig config);

        void onGestureUpdate(ZoomableConfig config);

        void onGestureEnd(ZoomableConfig config);
    }

    /**
     * Pointers beyond the first two in an event are not tracked.
     */
    private static final int MAX_POINTERS = 2;

    private Listener listener;
    /**
     * Guards end(), so onGestureEnd fires at most once for each run of begins.
     */
    private boolean inProgress;
    private int count;
    /**
     * Holds pointer ids rather than indexes, since an index can shift when another pointer lifts.
     */
    private final int[] ids = new int[MAX_POINTERS];
    private final float[] startX = new float[MAX_POINTERS];
    private final float[] startY = new float[MAX_POINTERS];
    private final float[] currentX = new float[MAX_POINTERS];
    private final float[] currentY = new float[MAX_POINTERS];

    public static ZoomableConfig create() {
        return new ZoomableConfig();
    }

    public ZoomableConfig() {
        reset();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Does not notify the listener, and leaves the coordinate arrays as they are; with count at 0
     * nothing reads them before they are refilled.
     */
    public void reset() {
        inProgress = false;
        count = 0;
        for (int i = 0; i < MAX_POINTERS; i++) {
            ids[i] = MotionEvent.INVALID_POINTER_ID;
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < count; i++) {
                    // An id missing from this event gives -1, and that slot keeps its last
                    // position.
                    int index = event.findPointerIndex(ids[i]);
                    if (index != -1) {
                        currentX[i] = event.getX(index);
                        currentY[i] = event.getY(index);
                    }
                }
                // Starts a gesture if pointers are tracked but none is running, so the update
                // below has a begin before it.
                if (!inProgress && count > 0) {
                    begin();
                }
                if (inProgress && listener != null) {
                    listener.onGestureUpdate(this);
                }
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // Ends before reset so the listener still reads the old pointers' pivot and
                // transform in onGestureEnd.
                end();
                reset();
                // On an up, the lifting pointer is still in the event at the action index. For
                // example, with two fingers down and index 0 lifting, only index 1 is kept, in
                // slot 0, giving count 1.
                int lifted = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
                        || event.getActionMasked() == MotionEvent.ACTION_UP ? event.getActionIndex() : -1;
                for (int index = 0; index < event.getPointerCount() && count < MAX_POINTERS; index++) {
                    if (index == lifted) {
                        continue;
                    }
                    ids[count] = event.getPointerId(index);
                    // Start and current are equal, so a new gesture begins with translation 0 and
                    // scale 1.
                    startX[count] = currentX[count] = event.getX(index);
                    startY[count] = currentY[count] = event.getY(index);
                    count++;
                }
                if (count > 0) {
                    begin();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                end();
                reset();
                break;
        }
        // Consumes every action, including ones it ignores.
        return true;
    }

    /**
     * Takes the pointers' present places as the new start, so the transform begins again at none;
     * the gesture goes on (the listener hears a new begin, no end).
     */
    public void restartGesture() {
        if (!inProgress) {
            return;
        }
        for (int i = 0; i < count; i++) {
            startX[i] = currentX[i];
            startY[i] = currentY[i];
        }
        begin();
    }

    private void begin() {
        inProgress = true;
        if (listener != null) {
            listener.onGestureBegin(this);
        }
    }

    private void end() {
        if (inProgress) {
            inProgress = false;
            if (listener != null) {
                listener.onGestureEnd(this);
            }
        }
    }

    /**
     * The pivot is the mean of the start points: starts at (100,200) and (300,400) give (200,300).
     */
    public float getPivotX() {
        return average(startX);
    }

    public float getPivotY() {
        return average(startY);
    }

    /**
     * The centroid's move: if both pointers move right by 50, this returns 50.
     */
    public float getTranslationX() {
        return average(currentX) - average(startX);
    }

    public float getTranslationY() {
        return average(currentY) - average(startY);
    }

    /** The spread of two pointers against their spread at the start; 1 for one pointer. */
    public float getScale() {
        if (count < 2) {
            return 1;
        }
        // Straight-line distance between the two pointers, at the start and now; 100 then 150
        // gives a scale of 1.5.
        float start = (float) Math.hypot(startX[1] - startX[0], startY[1] - startY[0]);
        float current = (float) Math.hypot(currentX[1] - currentX[0], currentY[1] - currentY[0]);
        // A zero start distance, with both pointers at one point, would divide by zero, so the
        // scale stays 1.
        return start == 0 ? 1 : current / start;
    }

    private float average(float[] values) {
        // With no pointers the mean is 0, not a division by zero.
        if (count == 0) {
            return 0;
        }
        float sum = 0;
        for (int i = 0; i < count; i++) {
            sum += values[i];
        }
        return sum / count;
    }
}
