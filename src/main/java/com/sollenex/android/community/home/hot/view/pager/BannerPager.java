package com.sollenex.android.community.home.hot.view.pager;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import me.everything.android.ui.overscroll.IOverScrollDecor;

/**
 * A scrolling view (pager or list) that bounces back when pulled past its ends, and tells its
 * listeners the over-scroll state, each step of the pull and the taps on it.
 */
public class BannerPager {
    private final IOverScrollDecor decor;
    private OnBannerTouchListener touchListener;
    private float downX;
    private float downY;

    BannerPager(IOverScrollDecor decor) {
        this.decor = decor;
    }

    public View getView() {
        return decor.getView();
    }

    public void setOnPageChangedListener(OnBannerPageChangedListener listener) {
        decor.setOverScrollStateListener((d, oldState, newState) -> listener.onStateChanged(this, oldState, newState));
    }

    public void setOnScrollListener(OnBannerScrollListener listener) {
        decor.setOverScrollUpdateListener((d, state, offset) -> listener.onScrolled(this, state, offset));
    }

    /**
     * The decorator keeps handling the drags; a touch that is let go within the touch slop of
     * where it went down is handed to the listener as a tap.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setOnTouchListener(OnBannerTouchListener listener) {
        touchListener = listener;
        View view = decor.getView();
        View.OnTouchListener bounce = (View.OnTouchListener) decor;
        int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        view.setOnTouchListener((v, event) -> {
            boolean handled = bounce.onTouch(v, event);
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = event.getRawX();
                downY = event.getRawY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                    && Math.abs(event.getRawX() - downX) < slop && Math.abs(event.getRawY() - downY) < slop) {
                return touchListener.onTouch(event) || handled;
            }
            return handled;
        });
    }
}
