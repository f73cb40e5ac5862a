/*
 * Stand-in for Direction of the RollingTextView library (com.yy.mobile:rollingtextview), which the
 * app keeps under this package and no registry serves: the way a character rolls. Called members
 * only.
 */
package com.sollenex.android.community.home.hot.view.rollingtext.strategy;

public enum Direction {
    /** The new character comes in from below and the old one leaves at the top. */
    SCROLL_UP
}
