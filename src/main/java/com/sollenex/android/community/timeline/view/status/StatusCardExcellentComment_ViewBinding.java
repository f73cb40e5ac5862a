/*
 * Connects StatusCardExcellentComment's four text fields to the views with matching ids in a given
 * root view, and clears them again on unbind.
 */
package com.sollenex.android.community.timeline.view.status;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StatusCardExcellentComment_ViewBinding implements Unbinder {
  private StatusCardExcellentComment target;

  @UiThread
  public StatusCardExcellentComment_ViewBinding(StatusCardExcellentComment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or if the view found is not a TextView.
    target.commentText = Utils.findRequiredViewAsType(source, R.id.status_comment_text, "field 'commentText'", TextView.class);
    target.userTag = Utils.findRequiredViewAsType(source, R.id.comment_user_tag, "field 'userTag'", TextView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.comment_user_name, "field 'userName'", TextView.class);
    target.rewardCount = Utils.findRequiredViewAsType(source, R.id.reward_snowcoin, "field 'rewardCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusCardExcellentComment target = this.target;
    // A second unbind throws, because the target reference is cleared before the fields are
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.commentText = null;
    target.userTag = null;
    target.userName = null;
    target.rewardCount = null;
  }
}
