package com.sollenex.android.util;

/**
 * A screen that goes back when the user swipes from left to right.
 */
public interface SwipeBackable {
    void swipeBack();
}
