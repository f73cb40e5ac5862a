package com.sollenex.android.view.widget;

/**
 * A page of a ViewPager that is told when it becomes the visible page.
 */
public interface IViewPagerFragment {
    void onPageVisiable();
}
