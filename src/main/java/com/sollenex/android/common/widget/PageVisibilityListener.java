package com.sollenex.android.common.widget;

/**
 * A page that is told when it leaves the screen.
 */
public interface PageVisibilityListener {
    void onPageInvisible();
}
