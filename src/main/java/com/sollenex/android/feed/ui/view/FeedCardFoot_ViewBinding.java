/*
 * Fills FeedCardFoot's ten view fields from children of a source view by id, and clears them on
 * unbind. The constructor looks up each id with Utils.findRequiredView or findRequiredViewAsType;
 * these throw if a view is missing or has the wrong type, and name the quoted field in the
 * message. unbind works only once: it clears target before nulling the fields, so a second call
 * throws IllegalStateException.
 */
package com.sollenex.android.feed.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class FeedCardFoot_ViewBinding implements Unbinder {
  /**
   * Held from construction until unbind sets it to null.
   */
  private FeedCardFoot target;

  @UiThread
  public FeedCardFoot_ViewBinding(FeedCardFoot target, View source) {
    this.target = target;

    target.retweetCountView = Utils.findRequiredView(source, R.id.retweet_count_view, "field 'retweetCountView'");
    target.commentCountView = Utils.findRequiredView(source, R.id.comment_count_view, "field 'commentCountView'");
    // statusLikeView is looked up by the reward_count_view id, the same container FeedCardFoot
    // uses for likes.
    target.statusLikeView = Utils.findRequiredView(source, R.id.reward_count_view, "field 'statusLikeView'");
    // The typed lookups check that the found view is a TextView or ImageView before assigning it.
    target.retweetCountTv = Utils.findRequiredViewAsType(source, R.id.retweet_count, "field 'retweetCountTv'", TextView.class);
    target.commentCountTv = Utils.findRequiredViewAsType(source, R.id.comment_count, "field 'commentCountTv'", TextView.class);
    target.likeCountTv = Utils.findRequiredViewAsType(source, R.id.reward_snowcoin, "field 'likeCountTv'", TextView.class);
    target.likeStatus = Utils.findRequiredViewAsType(source, R.id.iv_like, "field 'likeStatus'", ImageView.class);
    target.feedBack = Utils.findRequiredView(source, R.id.feedback, "field 'feedBack'");
    target.moreAction = Utils.findRequiredViewAsType(source, R.id.more_action_button, "field 'moreAction'", ImageView.class);
    target.payAnswerLayout = Utils.findRequiredView(source, R.id.pay_answer_layout, "field 'payAnswerLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedCardFoot target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later unbind call hits the check above.
    this.target = null;

    target.retweetCountView = null;
    target.commentCountView = null;
    target.statusLikeView = null;
    target.retweetCountTv = null;
    target.commentCountTv = null;
    target.likeCountTv = null;
    target.likeStatus = null;
    target.feedBack = null;
    target.moreAction = null;
    target.payAnswerLayout = null;
  }
}
