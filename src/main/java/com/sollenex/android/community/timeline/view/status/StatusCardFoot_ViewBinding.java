/*
 * Fills the view fields of StatusCardFoot from a root view by id, and nulls them all on unbind.
 * The constructor has to run before StatusCardFoot uses any of these fields, and unbind can be
 * called only once.
 */
package com.sollenex.android.community.timeline.view.status;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.sollenex.android.R;

public class StatusCardFoot_ViewBinding implements Unbinder {
  private StatusCardFoot target;

  @UiThread
  public StatusCardFoot_ViewBinding(StatusCardFoot target, View source) {
    this.target = target;

    // Fields looked up without a type, such as this one and the feedback and answer layout views,
    // are only checked for presence, not for class.
    target.retweetCountView = Utils.findRequiredView(source, R.id.retweet_count_view, "field 'retweetCountView'");
    target.commentCountView = Utils.findRequiredView(source, R.id.comment_count_view, "field 'commentCountView'");
    // The like area has to be a ViewGroup, while the like count, icon and animation views below
    // are each checked against their own class.
    target.statusLikeView = Utils.findRequiredViewAsType(source, R.id.reward_count_view, "field 'statusLikeView'", ViewGroup.class);
    target.retweetCountTv = Utils.findRequiredViewAsType(source, R.id.retweet_count, "field 'retweetCountTv'", TextView.class);
    target.commentCountTv = Utils.findRequiredViewAsType(source, R.id.comment_count, "field 'commentCountTv'", TextView.class);
    // The same id also names the like count in the excellent comment card; each lookup searches
    // only its own source view, so the two do not clash.
    target.likeCountTv = Utils.findRequiredViewAsType(source, R.id.reward_snowcoin, "field 'likeCountTv'", TextView.class);
    target.likeView = Utils.findRequiredViewAsType(source, R.id.like_view, "field 'likeView'", ImageView.class);
    target.likeAnimationView = Utils.findRequiredViewAsType(source, R.id.like_animation_view, "field 'likeAnimationView'", LottieAnimationView.class);
    target.feedBack = Utils.findRequiredView(source, R.id.feedback, "field 'feedBack'");
    target.moreAction = Utils.findRequiredViewAsType(source, R.id.more_action_button, "field 'moreAction'", ImageView.class);
    target.payAnswerLayout = Utils.findRequiredView(source, R.id.pay_answer_layout, "field 'payAnswerLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusCardFoot target = this.target;
    // Unbinding twice throws instead of silently nulling fields on a cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.retweetCountView = null;
    target.commentCountView = null;
    target.statusLikeView = null;
    target.retweetCountTv = null;
    target.commentCountTv = null;
    target.likeCountTv = null;
    target.likeView = null;
    target.likeAnimationView = null;
    target.feedBack = null;
    target.moreAction = null;
    target.payAnswerLayout = null;
  }
}
