/*
 * Adds three independently set flags to ViewPager. pageCanScroll turns off the pager's touch
 * handling, and the other two change what canScrollHorizontally reports to a parent deciding
 * whether to take a horizontal swipe. Each flag is read on every event, so it can be changed at
 * any time.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * 可控制内外层嵌套滑动的ViewPager，同时支持完全禁止ViewPager滑动
 */

public class MultiPurposeViewPager extends ViewPager {

    /**
     * 为true时，处于首页或末页仍报告可继续滑动，滑动不交给外层
     */
    private boolean swipeInnerOnly = false;

    /**
     * 控制是否允许ViewPager滑动，true可滑动（默认），false不可滑动
     */
    private boolean pageCanScroll = true;

    /**
     * 为true时始终报告不可横向滑动，滑动交由外层处理
     */
    private boolean onlySwipeOutNeverSwipeInner = false;

    public MultiPurposeViewPager(@NonNull Context context) {
        super(context);
    }

    public MultiPurposeViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeInnerOnly(boolean swipeInnerOnly) {
        this.swipeInnerOnly = swipeInnerOnly;
    }

    public void setPageCanScroll(boolean pageCanScroll){
        this.pageCanScroll = pageCanScroll;
    }

    public void setOnlySwipeOutNeverSwipeInner(boolean onlySwipeOutNeverSwipeInner) {
        this.onlySwipeOutNeverSwipeInner = onlySwipeOutNeverSwipeInner;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When paging is off, both intercept and touch return false. Children still receive
        // touches, but swipes never move pages, while setCurrentItem still works.
        if (pageCanScroll){
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pageCanScroll){
            return super.onTouchEvent(ev);
        }
        return false;
    }

    /***
     * 是否可继续横向滑动，direction大于0表示向后一页方向，小于0表示向前一页方向
     * ***/
    @Override
    public boolean canScrollHorizontally(int direction) {
        // This is checked first, so it overrides swipeInnerOnly and hides any scroll ability from
        // the parent.
        if (this.onlySwipeOutNeverSwipeInner){
            return false;
        }
        if (swipeInnerOnly && getAdapter() != null) {
            // For example, with 3 pages on index 2 a forward swipe reports true, so a parent
            // checking this will not take the swipe. The same applies to a backward swipe on index
            // 0.
            if (getCurrentItem() == getAdapter().getCount() - 1 && direction > 0) {
                return true;
            }
            if (getCurrentItem() == 0 && direction < 0) {
                return true;
            }
        }
        return super.canScrollHorizontally(direction);
    }
}
