package com.sollenex.android.community.home.hot.view.pager;

/**
 * Hears each step of an over-scroll: the state and the offset in px (negative past the end).
 */
public interface OnBannerScrollListener {
    void onScrolled(BannerPager pager, int state, float offset);
}
