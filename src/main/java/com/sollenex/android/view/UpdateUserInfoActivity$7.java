/*
 * Scroll listener whose start and finish callbacks are both empty, so when it is registered,
 * scroll start and end do nothing.
 */
package com.sollenex.android.view;

import com.sollenex.android.view.wheel.OnWheelScrollListener;
import com.sollenex.android.view.wheel.WheelView;

class UpdateUserInfoActivity$7 implements OnWheelScrollListener {
    final UpdateUserInfoActivity activity;

    UpdateUserInfoActivity$7(UpdateUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
    }
}
