package com.sollenex.android.community.home.hot.view.pager;

import android.view.MotionEvent;

/**
 * Hears a tap on the pager (a touch that ends where it began); returns whether it was handled.
 */
public interface OnBannerTouchListener {
    boolean onTouch(MotionEvent event);
}
