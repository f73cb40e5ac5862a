/*
 * Stand-in for CharOrderStrategy of the RollingTextView library (com.yy.mobile:rollingtextview),
 * which the app keeps under this package and no registry serves: how a character column rolls.
 */
package com.sollenex.android.community.home.hot.view.rollingtext.strategy;

public class CharStrategy {
    private final Direction direction;

    CharStrategy(Direction direction) {
        this.direction = direction;
    }

    public Direction getDirection() {
        return direction;
    }
}
