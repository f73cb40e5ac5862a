/*
 * Lets a caller learn when touch interception is being checked: each call to onInterceptTouchEvent
 * first notifies an optional listener, then defers to CoordinatorLayout's own decision, which the
 * listener cannot change.
 */
package com.sollenex.fund.quoation.detail.widget.indexdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class CustomCoordinatorLayout extends CoordinatorLayout {
    public interface OnInterceptTouchListener{
        public void onIntercept();
    }
    private OnInterceptTouchListener interceptListener;

    public CustomCoordinatorLayout(@NonNull Context context) {
        super(context);
    }

    public CustomCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs for every event the parent checks before routing it to children, so the listener may
     * fire many times per gesture; the return value is always the superclass's.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptListener != null) {
            interceptListener.onIntercept();
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setOnInterceptTouchListener(OnInterceptTouchListener listener) {
        interceptListener = listener;
    }
}
