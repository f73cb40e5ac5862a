/*
 * Connects a PublicTimelineFragmentV2's view fields and click handlers to the views found under a
 * root view, and later undoes that connection. The constructor looks up each required id in
 * source, casts it to the field's type and assigns it onto the fragment. Four of those views also
 * get DebouncingOnClickListener instances that forward taps to the fragment's onQuickAction,
 * onUserProfileContainer, onHomeSearch and onActionMessage methods. Those four views are also kept
 * in this object's own fields so that unbind can detach their listeners. unbind may run only once:
 * it clears the target reference first, then nulls every fragment field and listener.
 */
package com.sollenex.android.publictimeline;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;

public class PublicTimelineFragmentV2_ViewBinding implements Unbinder {
  private PublicTimelineFragmentV2 target;

  /**
   * Holds the quick_action view after binding so unbind can remove its click listener. The other
   * three View fields below do the same job for their views.
   */
  private View quickActionView;

  private View userProfileContainerView;

  private View homeSearchView;

  private View actionMessageView;

  /**
   * Must run on the UI thread. Each findRequired call throws if the id is missing from source, or,
   * for the typed variants, if the view has another class. The exception message names the field
   * or method from the description string. A layout change that drops or retypes one of these ids
   * therefore fails here, at bind time.
   */
  @UiThread
  public PublicTimelineFragmentV2_ViewBinding(final PublicTimelineFragmentV2 target, View source) {
    this.target = target;

    View view;
    target.mainContent = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'mainContent'", CoordinatorLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appBarLayout'", AppBarLayout.class);
    target.actionBar = Utils.findRequiredView(source, R.id.public_timeline_actionbar, "field 'actionBar'");
    target.userProfileIcon = Utils.findRequiredViewAsType(source, R.id.user_profile_icon, "field 'userProfileIcon'", ImageView.class);
    target.unReadCount = Utils.findRequiredViewAsType(source, R.id.unread_count, "field 'unReadCount'", ImageView.class);
    target.searchText = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'searchText'", TextView.class);
    target.quickAddStockTag = Utils.findRequiredViewAsType(source, R.id.quick_add_stock_tag, "field 'quickAddStockTag'", FrameLayout.class);
    target.quickAddStockTagClose = Utils.findRequiredViewAsType(source, R.id.quick_add_stock_tag_close, "field 'quickAddStockTagClose'", ImageView.class);
    target.headerContainer = Utils.findRequiredViewAsType(source, R.id.public_timeline_header_container, "field 'headerContainer'", LinearLayout.class);
    target.messageNotice = Utils.findRequiredViewAsType(source, R.id.message_notice, "field 'messageNotice'", TextView.class);
    // quick_action is looked up once and serves as both the adIcon field (cast to FrameLayout) and
    // the click target, so the field and the listener share one view instance.
    view = Utils.findRequiredView(source, R.id.quick_action, "field 'adIcon' and method 'onQuickAction'");
    target.adIcon = Utils.castView(view, R.id.quick_action, "field 'adIcon'", FrameLayout.class);
    quickActionView = view;
    // DebouncingOnClickListener ignores clicks that arrive before its re-enable step has run, so a
    // burst of taps calls onQuickAction only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onQuickAction();
      }
    });
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", TabPageIndicator.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    // user_profile_container, home_search and action_message have no fragment field. They are
    // bound only for clicks, so this object holds the only reference kept to each.
    view = Utils.findRequiredView(source, R.id.user_profile_container, "method 'onUserProfileContainer'");
    userProfileContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserProfileContainer();
      }
    });
    view = Utils.findRequiredView(source, R.id.home_search, "method 'onHomeSearch'");
    homeSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHomeSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_message, "method 'onActionMessage'");
    actionMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionMessage();
      }
    });
  }

  /**
   * Reads and clears target before anything else, so a second call throws IllegalStateException
   * instead of running the cleanup twice.
   */
  @Override
  @CallSuper
  public void unbind() {
    PublicTimelineFragmentV2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainContent = null;
    target.appBarLayout = null;
    target.actionBar = null;
    target.userProfileIcon = null;
    target.unReadCount = null;
    target.searchText = null;
    target.quickAddStockTag = null;
    target.quickAddStockTagClose = null;
    target.headerContainer = null;
    target.messageNotice = null;
    target.adIcon = null;
    target.indicator = null;
    target.viewPager = null;

    // The listeners are set to null before the references are dropped, so these views, if they
    // outlive the binding, no longer call into the fragment.
    quickActionView.setOnClickListener(null);
    quickActionView = null;
    userProfileContainerView.setOnClickListener(null);
    userProfileContainerView = null;
    homeSearchView.setOnClickListener(null);
    homeSearchView = null;
    actionMessageView.setOnClickListener(null);
    actionMessageView = null;
  }
}
