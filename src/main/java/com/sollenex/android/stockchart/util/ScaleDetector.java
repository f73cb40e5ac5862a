/*
 * Turns two-finger pinch motion into scale steps. Each move measures the distance between the
 * first two pointers and compares it with the previous distance. The change is clamped and
 * reported as a fraction of one eighth of the screen width. Lifting a pointer or cancelling resets
 * the baseline and fires onScaleEnd.
 */
package com.sollenex.android.stockchart.util;

import android.content.Context;
import android.view.MotionEvent;

public class ScaleDetector {

    private ScaleListener listener;
    private float stepSize = 0.0F;
    private int startSpan = 0;
    private int lastSpan = 0;

    public ScaleDetector(Context context) {
        stepSize = ChartUtils.getScreenWidth(context) / 8;
    }

    public boolean onTouchEvent(MotionEvent event) {

        // With fewer than two pointers there is no pinch, so the baseline is dropped and false
        // leaves the event to other handlers.
        if (event.getPointerCount() < 2) {

            reset();
            return false;
        }

        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN: {

                reset();
            }
            break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {

                reset();
                if (listener != null) {

                    listener.onScaleEnd();
                }
            }
            break;

            case MotionEvent.ACTION_MOVE: {

                int span = getSpan(event);
                // The first move after a reset only records the baseline; notifyScale then sees a
                // zero difference and reports nothing.
                if (startSpan == 0) {

                    startSpan = span;
                }
                notifyScale(span);
            }
            break;
        }

        return true;
    }

    private void reset() {

        startSpan = 0;
        lastSpan = 0;
    }

    private void notifyScale(int span) {

        int absoluteDiff = lastSpan == 0 ? span - startSpan : span - lastSpan;
        if (absoluteDiff == 0) {
            return;
        }

        // Each report is capped at 100 pixels of span change, so one jumpy event moves at most 100
        // / stepSize. Example: with a stepSize of 135, a span going from 200 to 260 reports about
        // 0.44.
        int maxMove = 100;
        if (Math.abs(absoluteDiff) > maxMove) {

            absoluteDiff = absoluteDiff > 0 ? maxMove : -maxMove;
        }

        float diff = absoluteDiff / stepSize;

        lastSpan = span;
        if (listener != null) {

            listener.onScale(diff);
        }
    }

    private int getSpan(MotionEvent event) {

        float diffX = Math.abs(event.getX(0) - event.getX(1));
        float diffY = Math.abs(event.getY(0) - event.getY(1));

        return (int) Math.sqrt(diffX * diffX + diffY * diffY);
    }

    public interface ScaleListener {

        void onScale(float move);

        void onScaleEnd();
    }

    public void setListener(ScaleListener listener) {

        this.listener = listener;
    }
}
