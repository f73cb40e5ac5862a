/*
 * Adjusts an AppBarLayout behavior so a fling already in motion is cancelled before new input
 * takes over. A touch-down and the start of any nested scroll both call stopFling. stopFling uses
 * reflection to reach the parent behavior's private fling runnable and scroller: it removes the
 * posted runnable and aborts the scroller animation. A non-touch nested pre-scroll that arrives
 * while the bar's offset is 0 stops the target's nested scroll before the parent handles it.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;

/**
 * 用于AppBarLayout下拉偶现不回弹的问题
 */

public class FixBounceBehavior extends AppBarLayout.Behavior {
    public FixBounceBehavior() {
    }

    /**
     * CoordinatorLayout uses this constructor when the behavior is declared in a layout through
     * layout_behavior.
     */
    public FixBounceBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 按下时先停止惯性滑动
    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        // Delegates to handleInterceptTouch, which stops any fling first and then returns the
        // parent's decision unchanged.
        return handleInterceptTouch(parent, (AppBarLayout) child, ev);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout abl, View directTargetChild, View target, int nestedScrollAxes, int type) {
        // Cancelling the old fling before the parent accepts the new nested scroll keeps the two
        // motions from overlapping.
        stopFling(abl);
        return super.onStartNestedScroll(parent, abl, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        if (type == ViewCompat.TYPE_NON_TOUCH && getTopAndBottomOffset() == 0) {// 惯性滑动且偏移为0时停止嵌套滚动
            ViewCompat.stopNestedScroll(target, type);
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }
    public boolean handleInterceptTouch(final CoordinatorLayout coordinatorLayout, final AppBarLayout appBarLayout, MotionEvent ev) {
        // Only ACTION_DOWN stops the fling. Moves and ups go straight to the parent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            stopFling(appBarLayout);
        }
        return super.onInterceptTouchEvent(coordinatorLayout, appBarLayout, ev);
    }


    /**
     * Looks up the class two levels above the runtime class and tries "mFlingRunnable" there. If
     * that fails, it tries "flingRunnable" one level higher. It returns null when neither exists,
     * and any exception is only printed.
     */
    private Field getFlingRunnableField() {
        Class flingRunnableSuperCls = getClass().getSuperclass();
        Field field = null;
        try {
            Class abc = flingRunnableSuperCls.getSuperclass();
            if (abc != null) {
                field = abc.getDeclaredField("mFlingRunnable");
                field.setAccessible(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // This fallback runs only when the first lookup produced no field.
        if (field == null) {
            try {
                Class abc = flingRunnableSuperCls.getSuperclass().getSuperclass();
                if (abc != null) {
                    field = abc.getDeclaredField("flingRunnable");
                    field.setAccessible(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return field;
    }


    /**
     * Follows the same two-step search as getFlingRunnableField, using "mScroller" and then
     * "scroller". Here the first step catches only NoSuchFieldException.
     */
    private Field getScrollerField() {
        Class scrollerSuperCls = getClass().getSuperclass();
        Field field = null;
        try {
            Class abc = scrollerSuperCls.getSuperclass();
            if (abc != null) {
                field = abc.getDeclaredField("mScroller");
                field.setAccessible(true);
            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (field == null) {
            try {
                Class abc = scrollerSuperCls.getSuperclass().getSuperclass();
                if (abc != null) {
                    field = abc.getDeclaredField("scroller");
                    field.setAccessible(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return field;
    }

    /**
     * Each of the two stops is wrapped on its own. A failure to reach the runnable still lets the
     * scroller be aborted.
     */
    protected void stopFling(AppBarLayout appBarLayout) {
        // 停止mFlingRunnable对应的Runnable，未找到时跳过
        try {
            Field field = getFlingRunnableField();
            if (field != null) {
                field.setAccessible(true);
                // The field is read from this behavior instance. Removing the callback cancels the
                // pending fling step on the app bar, and setting the field to null marks that no
                // fling is running.
                Runnable flingRunnable = (Runnable) field.get(this);
                if (flingRunnable != null) {
                    appBarLayout.removeCallbacks(flingRunnable);
                    field.set(this, null);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // 停止Scroller的滚动，未找到时跳过
        try {
            Field field = getScrollerField();
            if (field != null) {
                field.setAccessible(true);
                OverScroller mOverScroller = (OverScroller) field.get(this);
                // The animation is aborted only while the scroller is still moving. A finished or
                // missing scroller is left alone.
                if (mOverScroller != null && !mOverScroller.isFinished()) {
                    mOverScroller.abortAnimation();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
