/*
 * A FrameLayout that detects horizontal swipes over its whole area, including over child views.
 * The first move of more than 10px decides the direction. Horizontal takes the gesture from the
 * children and stops the parent from intercepting; vertical leaves the gesture alone. On release,
 * a horizontal gesture that moved more than 100px in x calls the listener. slideState and the down
 * coordinates are shared between onInterceptTouchEvent and onTouchEvent.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * @description 处理普通布局的滑动事件
 */
public class SlideLayout extends FrameLayout {

    // 0: 未判定，1: 水平滑动，-1: 垂直滑动
    private int slideState = 0;

    private OnSlideListener slideListener;

    public SlideLayout(Context context) {
        this(context, null);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.slideListener = listener;
    }

    private float downX;
    private float downY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // The down point is recorded here and onTouchEvent measures against it; each new
                // gesture resets the direction.
                downX = ev.getX();
                downY = ev.getY();
                slideState = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                switch (slideState) {
                    case 0:
                        // x is tested first, so a diagonal move such as dx 12 and dy 30 counts as
                        // horizontal.
                        if (Math.abs(ev.getX() - downX) > 10) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                            slideState = 1;
                            // Returning true takes the rest of the gesture away from the child and
                            // sends it to onTouchEvent.
                            return true;
                        } else if (Math.abs(ev.getY() - downY) > 10) {
                            slideState = -1;
                            return false;
                        }
                        break;
                    case 1:
                        return true;

                    case -1:
                        return false;
                }
                break;


            default:
                break;

        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down keeps this view receiving the gesture when no child took it.
                return true;

            case MotionEvent.ACTION_MOVE:
                // When no child took the down, later moves arrive here without passing through
                // onInterceptTouchEvent, so the direction is decided here too.
                if (slideState == 0) {
                    if (Math.abs(event.getX() - downX) > 10) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        slideState = 1;
                    } else if (Math.abs(event.getY() - downY) > 10) {
                        slideState = -1;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // Lets the parent intercept again for the next gesture.
                getParent().requestDisallowInterceptTouchEvent(false);
                float diff = event.getX() - downX;
                // For example, a diff of -150 calls onSwipeLeft, while a diff of 80 calls nothing.
                if (slideState == 1 && Math.abs(diff) > 100) {
                    if (slideListener != null) {
                        if (diff > 0) {
                            slideListener.onSwipeRight();
                        } else {
                            slideListener.onSwipeLeft();
                        }
                    }
                    return true;
                }
                break;
        }
        // Every event is consumed, so touches never pass back to the parent through this method.
        return true;
    }

    /**
     * 滑动事件监听
     */
    public interface OnSlideListener {
        /**
         * 向左滑动的事件
         */
        void onSwipeLeft();

        /**
         * 向右滑动的事件
         */
        void onSwipeRight();
    }
}
