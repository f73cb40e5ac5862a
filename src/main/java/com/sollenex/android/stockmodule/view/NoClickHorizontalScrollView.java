/*
 * Horizontal scroll view that reports a tap to its NoScrollClickListener only if the gesture
 * neither scrolled the content nor drifted past the touch slop. A down event resets moved, any
 * scroll during the gesture sets it, and the up event adds a raw-distance check before firing.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

public class NoClickHorizontalScrollView extends HorizontalScrollView {
    /**
     * 是否移动了
     */
    boolean moved = false;
    private float downX;
    private int touchSlop;
    NoScrollClickListener listener;

    public interface NoScrollClickListener {
        void onClick(View v);
    }

    public NoClickHorizontalScrollView(Context context) {
        this(context, null);
    }

    public NoClickHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoClickHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Any change of scroll offset between down and up marks the gesture as a drag, even one
        // smaller than the slop.
        moved = true;
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw screen X is used so that the view's own scrolling does not shift the reference
            // point.
            downX = ev.getRawX();
            moved = false;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // For example, with a 24px slop, a down at 100 and an up at 130 count as movement, so
            // no click fires.
            if (Math.abs(ev.getRawX() - downX) > touchSlop) {
                moved = true;
            }
            if (!moved && listener != null) {
                listener.onClick(this);
            }
        }
        // The listener runs before the parent handles the up event, and normal scrolling and
        // flinging are unchanged.
        return super.onTouchEvent(ev);
    }

    public void setOnNoScrollClickListener(NoScrollClickListener listener) {
        this.listener = listener;
    }
}
