/*
 * A RecyclerView that can stop its nearest ViewPager ancestor from intercepting touches, so the
 * list keeps gestures that the pager would otherwise take. When interceptTouch is set, every
 * dispatched event first sends that request up the tree and is then handled as a normal
 * RecyclerView event.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

public class SNBRecyclerView extends RecyclerView {
    /**
     * False by default; while false, touch dispatch is the plain RecyclerView behaviour.
     */
    private boolean interceptTouch;

    public SNBRecyclerView(Context context) {
        super(context);
    }

    public SNBRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SNBRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setInterceptTouch(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (interceptTouch) {
            // Stop the enclosing ViewPager from intercepting this touch
            ViewParent parent = this;
            // Climbs one parent at a time, passing over any containers that are not ViewPagers,
            // and stops at the first ViewPager found.
            do {
                parent = parent.getParent();
            } while (!(parent instanceof ViewPager));
            // Sent on every event, not only ACTION_DOWN, because the framework resets this flag
            // when each new gesture starts.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public void offsetTopAndBottom(int offset) {
        super.offsetTopAndBottom(offset);
    }
}
