/*
 * Stand-in for Strategy/CharStrategies of the RollingTextView library (com.yy.mobile:rollingtextview),
 * which the app keeps under this package and no registry serves. Called members only.
 */
package com.sollenex.android.community.home.hot.view.rollingtext.strategy;

public final class CharStrategies {
    private CharStrategies() {
    }

    /** Each column scrolls through the characters of the char order between its old and new one. */
    public static CharStrategy scroll(Direction direction) {
        return new CharStrategy(direction);
    }
}
