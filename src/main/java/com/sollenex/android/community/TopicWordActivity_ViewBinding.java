/*
 * Binds TopicWordActivity's views and click handlers for ButterKnife. The constructor stores nine
 * views into the activity's fields and attaches five debouncing click listeners. One listener
 * posts a topic status. The other four cover back and more, each wired from both the transparent
 * action bar and the custom action bar to the same activity method, so either bar behaves the
 * same. The five clickable views are kept only in this binding, so that unbind can detach their
 * listeners after nulling the activity's fields. An absent required id fails at construction, and
 * a second unbind throws.
 */
package com.sollenex.android.community;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.R;

public class TopicWordActivity_ViewBinding implements Unbinder {
  private TopicWordActivity target;

  /**
   * The post-topic button has no field on the activity; this reference exists only to clear its
   * listener later.
   */
  private View postTopicButton;

  /**
   * Back and more each have two views, one per action bar, so each view of a pair needs its own
   * stored reference.
   */
  private View transparentBackButton;

  private View backButton;

  private View transparentMoreButton;

  private View moreButton;

  /**
   * Must run on the main thread. target is final so that the anonymous listeners below can call
   * it.
   */
  @UiThread
  public TopicWordActivity_ViewBinding(final TopicWordActivity target, View source) {
    this.target = target;

    View view;
    // The list is looked up under the bonus_list id and stored as recyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.bonus_list, "field 'recyclerView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.containerView = Utils.findRequiredViewAsType(source, R.id.container, "field 'containerView'", FrameLayout.class);
    target.transparentActionBar = Utils.findRequiredViewAsType(source, R.id.transparent_action_bar, "field 'transparentActionBar'", RelativeLayout.class);
    target.customActionBar = Utils.findRequiredViewAsType(source, R.id.custom_action_bar, "field 'customActionBar'", RelativeLayout.class);
    target.actionTitleView = Utils.findRequiredViewAsType(source, R.id.action_title, "field 'actionTitleView'", TextView.class);
    target.actionFollowView = Utils.findRequiredViewAsType(source, R.id.action_follow_btn, "field 'actionFollowView'", TextView.class);
    target.actionFollowedView = Utils.findRequiredViewAsType(source, R.id.action_followed_btn, "field 'actionFollowedView'", TextView.class);
    target.stickyTabIndicator = Utils.findRequiredViewAsType(source, R.id.sticky_tab_indicator, "field 'stickyTabIndicator'", LinearLayout.class);
    // Click-only binding: the view is not stored on the activity, and the description names only
    // the method, for the error raised if the view is absent.
    view = Utils.findRequiredView(source, R.id.post_topic_status, "method 'onPostTopicStatusClick'");
    postTopicButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPostTopicStatusClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.transparent_action_back, "method 'onBackClick'");
    transparentBackButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    // The custom bar's back button calls the same handler as the transparent bar's, so both bars
    // go back the same way.
    view = Utils.findRequiredView(source, R.id.action_back, "method 'onBackClick'");
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.transparent_action_more, "method 'onMoreClick'");
    transparentMoreButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreClick();
      }
    });
    // Likewise, the custom bar's more button shares onMoreClick with the transparent bar's.
    view = Utils.findRequiredView(source, R.id.action_more, "method 'onMoreClick'");
    moreButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicWordActivity target = this.target;
    // target doubles as the bound flag: it is cleared here, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.refreshLayout = null;
    target.containerView = null;
    target.transparentActionBar = null;
    target.customActionBar = null;
    target.actionTitleView = null;
    target.actionFollowView = null;
    target.actionFollowedView = null;
    target.stickyTabIndicator = null;

    // Each listener is detached and its stored view dropped, so the binding holds no views after
    // unbind.
    postTopicButton.setOnClickListener(null);
    postTopicButton = null;
    transparentBackButton.setOnClickListener(null);
    transparentBackButton = null;
    backButton.setOnClickListener(null);
    backButton = null;
    transparentMoreButton.setOnClickListener(null);
    transparentMoreButton = null;
    moreButton.setOnClickListener(null);
    moreButton = null;
  }
}
