/*
 * Finds fourteen views in a source view by resource id and stores each in a field of a
 * StatusCardPrivateFund, then nulls those same fields when unbind is called. Each lookup must
 * succeed for binding to finish, and unbind may run only once per binding object.
 */
package com.sollenex.android.community.timeline.view.status;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StatusCardPrivateFund_ViewBinding implements Unbinder {
  /**
   * Held from construction until unbind; a null value marks the bindings as already cleared.
   */
  private StatusCardPrivateFund target;

  @UiThread
  public StatusCardPrivateFund_ViewBinding(StatusCardPrivateFund target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType throws if the id is absent under source or the view is
    // not of the given class, and the quoted field text appears only in that error message.
    target.percentContainer = Utils.findRequiredViewAsType(source, R.id.fund_percent_container, "field 'percentContainer'", ViewGroup.class);
    target.percentTv = Utils.findRequiredViewAsType(source, R.id.fund_percent, "field 'percentTv'", TextView.class);
    target.percentTagTv = Utils.findRequiredViewAsType(source, R.id.fund_percent_tag, "field 'percentTagTv'", TextView.class);
    target.typeTv = Utils.findRequiredViewAsType(source, R.id.fund_type, "field 'typeTv'", TextView.class);
    target.strategyTv = Utils.findRequiredViewAsType(source, R.id.fund_strategy, "field 'strategyTv'", TextView.class);
    target.fundNameTv = Utils.findRequiredViewAsType(source, R.id.fund_name, "field 'fundNameTv'", TextView.class);
    target.userNameTv = Utils.findRequiredViewAsType(source, R.id.fund_user_name, "field 'userNameTv'", TextView.class);
    target.userNameTvManager = Utils.findRequiredViewAsType(source, R.id.tv_user_name_manager, "field 'userNameTvManager'", TextView.class);
    target.followBtn = Utils.findRequiredViewAsType(source, R.id.follow_btn, "field 'followBtn'", TextView.class);
    target.followedBtn = Utils.findRequiredViewAsType(source, R.id.followed_btn, "field 'followedBtn'", TextView.class);
    target.followerCountTv = Utils.findRequiredViewAsType(source, R.id.fund_follower_count, "field 'followerCountTv'", TextView.class);
    target.tipView = Utils.findRequiredViewAsType(source, R.id.qualified_investor_tip, "field 'tipView'", TextView.class);
    // The root must be a LinearLayout in the layout, because the lookup checks that class and not
    // just View.
    target.privateCardRootView = Utils.findRequiredViewAsType(source, R.id.private_root, "field 'privateCardRootView'", LinearLayout.class);
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tvState'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusCardPrivateFund target = this.target;
    // A second unbind reaches this check and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so even a repeated call fails at the
    // check above instead of touching the card again.
    this.target = null;

    target.percentContainer = null;
    target.percentTv = null;
    target.percentTagTv = null;
    target.typeTv = null;
    target.strategyTv = null;
    target.fundNameTv = null;
    target.userNameTv = null;
    target.userNameTvManager = null;
    target.followBtn = null;
    target.followedBtn = null;
    target.followerCountTv = null;
    target.tipView = null;
    target.privateCardRootView = null;
    target.tvState = null;
  }
}
