package com.sollenex.android.community.home.hot.view.pager;

/**
 * Hears the over-scroll state of a pager change: 0 idle, 1 pulled at the start, 2 pulled at the
 * end, 3 bouncing back.
 */
public interface OnBannerPageChangedListener {
    void onStateChanged(BannerPager pager, int oldState, int newState);
}
