/*
 * RecyclerView that keeps its parent from intercepting touches and hands the gesture back only on
 * a mostly vertical drag. The down position is stored in lastX and lastY and compared with each
 * later move, with distances scaled to the device touch slop.
 */
package com.sollenex.android.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

public class HotLabelRecyclerView extends RecyclerView {

    private int touchSlop;

    public HotLabelRecyclerView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public HotLabelRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Set only on ACTION_DOWN, so each move is measured from where the gesture started, not from
     * the previous move.
     */
    int lastX, lastY;

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) e.getX();
                lastY = (int) e.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int y = (int) e.getY();
                int x = (int) e.getX();
                // Example with a slop of 8: dy 20 and dx 10 lets the parent intercept, since 20 >
                // 8 and 10 < 16; dx 16 or more keeps the touch here.
                if (Math.abs(y - lastY) > touchSlop && Math.abs(x - lastX) < 2 * touchSlop) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                break;
        }
        return super.onTouchEvent(e);
    }
}
