/*
 * Scroll listener with empty start and finish callbacks, so when it is registered, scroll start
 * and end trigger nothing.
 */
package com.sollenex.android.view;

import com.sollenex.android.view.wheel.OnWheelScrollListener;
import com.sollenex.android.view.wheel.WheelView;

class UpdateUserInfoActivity$9 implements OnWheelScrollListener {
    final UpdateUserInfoActivity activity;

    UpdateUserInfoActivity$9(UpdateUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
    }
}
