/*
 * A ViewPager meant to sit inside another scrolling parent. With swipeInnerOnly on, a touch that
 * goes down to the right of an edge band asks the parent not to intercept for the rest of the
 * gesture, so only this pager swipes. A touch that starts inside the band has its moves refused
 * here. Both touch entry points catch IllegalArgumentException from the base class and report the
 * event as unhandled.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.sollenex.android.stockchart.util.DisplayUtils;

/**
 * 多功能ViewPager
 * 作为内部ViewPager
 * 可选择只触发内部滑动
 */

public class MultiPurposeInnerViewPager extends ViewPager {

    public MultiPurposeInnerViewPager(@NonNull Context context) {
        super(context,null);
    }

    public MultiPurposeInnerViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Off by default, so touches reach the base class without any edge handling.
     */
    private boolean swipeInnerOnly = false;

    public void setSwipeInnerOnly(boolean swipeInnerOnly) {
        this.swipeInnerOnly = swipeInnerOnly;

        // The edge band becomes 15dp in pixels only once this setter runs; until then it is the
        // raw 15 from the field initialiser.
        edgeWidth = DisplayUtils.dpToPx(getContext(), 15);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Set when a gesture starts inside the edge band and cleared when it ends, so it spans one
     * gesture.
     */
    private boolean interceptBlocked = false;
    private float edgeWidth = 15;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            if (swipeInnerOnly) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // getRawX is measured from the screen's left edge, not this view's, so the
                        // band sits at the screen edge.
                        if (ev.getRawX() > edgeWidth) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            interceptBlocked = true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // While blocked, moves return false without reaching the base class, so
                        // this pager does not scroll for them.
                        if (interceptBlocked) return false;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        interceptBlocked = false;
                        // At the end of a gesture, parent interception is re-enabled and the edge
                        // state is reset for the next touch.
                        getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
            }
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
}
