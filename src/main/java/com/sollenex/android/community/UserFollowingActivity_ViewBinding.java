/*
 * Binds UserFollowingActivity's tab indicator and swipe-switchable pager for ButterKnife and nulls
 * both on unbind, with no click bindings. findRequiredViewAsType fails if either id is absent or
 * the view has another type. A second unbind throws because the target is already cleared.
 */
package com.sollenex.android.community;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.SwitchSwipeEnableViewPager;

public class UserFollowingActivity_ViewBinding implements Unbinder {
  private UserFollowingActivity target;

  @UiThread
  public UserFollowingActivity_ViewBinding(UserFollowingActivity target, View source) {
    this.target = target;

    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", TabPageIndicator.class);
    // The pager is looked up as SwitchSwipeEnableViewPager, so the layout must declare that type
    // under R.id.pager.
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", SwitchSwipeEnableViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserFollowingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.indicator = null;
    target.pager = null;
  }
}
