/*
 * AppBarLayout.Behavior that aborts scroller motion when a new gesture or a non-touch nested
 * scroll begins. The two-argument constructor creates an OverScroller and writes it by reflection
 * into a field named scroller three superclasses up, so that when this succeeds this class and its
 * superclass share one scroller. onNestedPreScroll aborts the local scroller for non-touch
 * scrolls, and onInterceptTouchEvent reads the superclass field back on ACTION_DOWN and aborts it.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.logging.core.Logger;

import java.lang.reflect.Field;

public class FixBounceBehavior extends AppBarLayout.Behavior {
    private OverScroller scroller;

    public FixBounceBehavior() {
        super();
    }

    public FixBounceBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor installs the scroller; after the no-argument constructor the local
        // field stays null and onNestedPreScroll skips the abort.
        initScroller(context);
    }

    private void initScroller(Context c) {
        if (scroller != null) {
            return;
        }
        scroller = new OverScroller(c);
        try {
            Field f = getClass().getSuperclass().getSuperclass().getSuperclass().getDeclaredField("scroller");
            f.setAccessible(true);
            f.set(this, scroller);
        } catch (Exception e) {
        }
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx,
                                  int dy, int[] consumed, int type) {
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            if (scroller != null) {
                if (scroller.computeScrollOffset()) {
                    scroller.abortAnimation();
                }
            }
            // With the bar fully expanded (offset 0) a non-touch scroll is stopped before super
            // handles it.
            if (getTopAndBottomOffset() == 0) {
                ViewCompat.stopNestedScroll(target, type);
            }
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Reads the superclass field back rather than the local scroller, so it acts even when
            // the local one is null; a failed lookup is logged and gives null, which skips the
            // abort.
            Object o = getPrivateField(this, "scroller");
            if (o != null && o instanceof OverScroller) {
                OverScroller scroller = (OverScroller) o;
                scroller.abortAnimation();
            }
        }
        return super.onInterceptTouchEvent(parent, child, ev);
    }

    private Object getPrivateField(Object target, String key) {
        Object result = null;
        try {
            Field f = target.getClass().getSuperclass().getSuperclass().getSuperclass().getDeclaredField(key);
            f.setAccessible(true);
            result = f.get(target);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return result;
    }
}
