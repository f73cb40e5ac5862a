/*
 * An ImageButton that reports long presses to a listener. Touch down schedules a runnable 200 ms
 * later that calls onLongPress. If a repeat gap is set, a second runnable then calls onLongPress
 * again at that interval. Touch up or cancel removes both runnables and calls onRelease, and
 * detaching from the window also removes them.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 *  长按事件处理
 *
 */
public class LongPressImageButton extends ImageButton {
    private OnLongPressListener listener;
    private boolean longPressed = false;
    private PressRunnable pressRunnable = new PressRunnable();
    private RepeatRunnable repeatRunnable = new RepeatRunnable();

    private long repeatGap = 0;

    public LongPressImageButton(Context context) {
        this(context, null);
    }

    public LongPressImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The 200 ms delay is the long-press threshold; a release before it removes the
                // pending runnable, so no onLongPress fires for a short tap.
                postDelayed(pressRunnable, 200);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancelCallbacks();
                // onRelease runs on every up or cancel, including a short tap where onLongPress
                // never ran.
                if (listener != null) {
                    listener.onRelease(this);
                }
                break;
            default:
                break;
        }
        // Returning the superclass result keeps the normal click and pressed-state handling of
        // ImageButton.
        return super.onTouchEvent(event);
    }

    public void setOnLongPressListener(OnLongPressListener listener) {
        this.listener = listener;
    }

    /**
     * 长按的重复回调间隔，为 0 时不重复
     * @param repeatGap 间隔，单位毫秒
     */
    public void setLongPressEventCallGap(long repeatGap) {
        this.repeatGap = repeatGap;
    }


    public interface OnLongPressListener {
        /**
         * on long press started
         */
        void onLongPress(View view);

        /**
         * long press ended
         */
        void onRelease(View view);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing pending runnables here stops callbacks from reaching the listener after the
        // view has left its window.
        cancelCallbacks();
    }

    private void cancelCallbacks() {
        removeCallbacks(pressRunnable);
        removeCallbacks(repeatRunnable);
    }

    private class PressRunnable implements Runnable {
        @Override
        public void run() {
            longPressed = true;
            if (listener != null) {
                listener.onLongPress(LongPressImageButton.this);
            }
            if (repeatGap != 0) {
                // Only the first repeat is scheduled here. With a gap of 100, onLongPress fires
                // about 200, 300 and 400 ms after touch down, and so on.
                postDelayed(repeatRunnable, repeatGap);
            }
        }
    }
    private class RepeatRunnable implements Runnable {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLongPress(LongPressImageButton.this);
            }
            if (repeatGap != 0) {
                // Reposting itself keeps repeats going until cancelCallbacks; the gap is reread on
                // each run, so setting it to 0 during a press stops further repeats.
                postDelayed(repeatRunnable, repeatGap);
            }
        }
    }
}
