/*
 * Binds TimelineMenuActivity's views and clicks for ButterKnife. The constructor looks up each
 * required view in the given root and stores it in the activity's field, and unbind undoes that.
 * Only the background and the close button get click listeners here, both calling
 * startOutAnimation. The seven action views are only stored, and the activity sets their listeners
 * itself. unbind may run once; a second call throws because the target has already been cleared.
 */
package com.sollenex.android.community;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class TimelineMenuActivity_ViewBinding implements Unbinder {
  private TimelineMenuActivity target;

  /**
   * Kept so that unbind can remove the listener set on the background.
   */
  private View rootClickTarget;

  private View closeClickTarget;

  @UiThread
  public TimelineMenuActivity_ViewBinding(TimelineMenuActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout has no view with this id; the description names the
    // field and the method for that error.
    view = Utils.findRequiredView(source, R.id.rl_root, "field 'rootView' and method 'startOutAnimation'");
    target.rootView = Utils.castView(view, R.id.rl_root, "field 'rootView'", RelativeLayout.class);
    rootClickTarget = view;
    // ButterKnife's debouncing listener drops a tap that arrives right after one it already
    // handled, so a rapid double tap does not start the exit chain twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startOutAnimation();
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_close, "field 'closeView' and method 'startOutAnimation'");
    target.closeView = Utils.castView(view, R.id.ib_close, "field 'closeView'", ImageButton.class);
    closeClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startOutAnimation();
      }
    });
    // Views without click bindings are looked up and cast in one step.
    target.postImageView = Utils.findRequiredViewAsType(source, R.id.tv_image, "field 'postImageView'", TextView.class);
    target.postStatusView = Utils.findRequiredViewAsType(source, R.id.tv_post, "field 'postStatusView'", TextView.class);
    target.askView = Utils.findRequiredViewAsType(source, R.id.tv_ask, "field 'askView'", TextView.class);
    target.postArticleView = Utils.findRequiredViewAsType(source, R.id.tv_article, "field 'postArticleView'", TextView.class);
    target.offerRewardView = Utils.findRequiredViewAsType(source, R.id.tv_offer_reward, "field 'offerRewardView'", TextView.class);
    target.bonusView = Utils.findRequiredViewAsType(source, R.id.tv_bonus, "field 'bonusView'", TextView.class);
    target.topicView = Utils.findRequiredViewAsType(source, R.id.tv_topic, "field 'topicView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimelineMenuActivity target = this.target;
    // target doubles as the bound flag, so clearing it first makes a second unbind fail fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.closeView = null;
    target.postImageView = null;
    target.postStatusView = null;
    target.askView = null;
    target.postArticleView = null;
    target.offerRewardView = null;
    target.bonusView = null;
    target.topicView = null;

    // Listeners are removed so that these views no longer call back into the unbound activity.
    rootClickTarget.setOnClickListener(null);
    rootClickTarget = null;
    closeClickTarget.setOnClickListener(null);
    closeClickTarget = null;
  }
}
