/*
 * Connects a MyProfileActivity to the views of its inflated layout. The constructor looks up every
 * required view by id, stores it in the activity's fields, and attaches click listeners that
 * forward to the activity's handler methods. Views that carry a listener are also kept in this
 * object's own fields, so that unbind can later detach those listeners. The constructor runs on
 * the UI thread and must finish before the activity touches any bound field. unbind reverses both
 * steps exactly once, and a second call fails.
 */
package com.sollenex.android.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.UserVerifiedIconsView;

/**
 * Implementing Unbinder lets whoever holds this object release the activity's view fields and
 * click listeners in one call.
 */
public class MyProfileActivity_ViewBinding implements Unbinder {

  /**
   * Set to null by unbind, and that null is how a repeated unbind is detected.
   */
  private MyProfileActivity target;

  /**
   * Held only so unbind can remove this view's click listener; the other private view fields below
   * serve the same purpose.
   */
  private View loginPhoneView;

  private View loginMoreView;

  private View loginMoreTextView;

  /**
   * The activity has no bound field for this view or the four after it, so these fields are the
   * binding's only handle for clearing their listeners.
   */
  private View settingView;

  private View backView;

  private View statusView;

  private View followersView;

  private View followsView;

  private View cubesView;

  @UiThread
  public MyProfileActivity_ViewBinding(final MyProfileActivity target, View source) {
    this.target = target;

    target.anonymousUserRowLayout = Utils
        .findRequiredViewAsType(source, R.id.anonymous_user_info_row,
            "field 'anonymousUserRowLayout'", ViewGroup.class);
    target.logonUserRowLayout = Utils
        .findRequiredViewAsType(source, R.id.logon_user_info_row, "field 'logonUserRowLayout'",
            ViewGroup.class);
    // Reused for each view that needs both a field and a listener: the view is found untyped, cast
    // for the field, stored for unbind, and then given a listener.
    View view;
    view = Utils.findRequiredView(source, R.id.rl_login_phone,
        "field 'loginPhoneLayout' and method 'clickLoginMore'");
    target.loginPhoneLayout = Utils
        .castView(view, R.id.rl_login_phone, "field 'loginPhoneLayout'", ViewGroup.class);
    loginPhoneView = view;
    // DebouncingOnClickListener drops clicks that arrive before it re-enables itself on a later
    // main-thread pass, so a quick double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the clicked view; the same handler also receives clicks from the more-layout and
        // the more-text view below, so p0 is what tells them apart.
        target.clickLoginMore(p0);
      }
    });
    // Bound as a field only; no click handler is attached to this view.
    target.loginWXLayout = Utils.findRequiredViewAsType(source, R.id.rl_login_wx, "field 'loginWXLayout'", ViewGroup.class);
    view = Utils
        .findRequiredView(source, R.id.rl_login_more,
            "field 'loginMoreLayout' and method 'clickLoginMore'");
    target.loginMoreLayout = Utils
        .castView(view, R.id.rl_login_more, "field 'loginMoreLayout'", ViewGroup.class);
    loginMoreView = view;
    // The second of three views routed to clickLoginMore.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLoginMore(p0);
      }
    });
    target.loginWeiboLayout = Utils.findRequiredViewAsType(source, R.id.rl_login_weibo, "field 'loginWeiboLayout'",
        ViewGroup.class);
    target.loginQQLayout = Utils
        .findRequiredViewAsType(source, R.id.rl_login_qq, "field 'loginQQLayout'", ViewGroup.class);
    target.loginModeLayout = Utils
        .findRequiredViewAsType(source, R.id.login_mode, "field 'loginModeLayout'",
            ViewGroup.class);
    target.defaultLoginLayout = Utils
        .findRequiredViewAsType(source, R.id.login_default, "field 'defaultLoginLayout'",
            ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.login_more,
        "field 'loginMore' and method 'clickLoginMore'");
    target.loginMore = Utils
        .castView(view, R.id.login_more, "field 'loginMore'", TextView.class);
    loginMoreTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLoginMore(p0);
      }
    });
    target.tvLoginPhone = Utils
        .findRequiredViewAsType(source, R.id.tv_login_phone, "field 'tvLoginPhone'",
            TextView.class);
    target.tvLoginWx = Utils
        .findRequiredViewAsType(source, R.id.tv_login_wx, "field 'tvLoginWx'", TextView.class);
    target.lastByWx = Utils
        .findRequiredViewAsType(source, R.id.iv_last_by_weixin, "field 'lastByWx'",
            ImageView.class);
    target.lastByWeibo = Utils
        .findRequiredViewAsType(source, R.id.iv_last_by_weibo, "field 'lastByWeibo'",
            ImageView.class);
    target.lastByQq = Utils
        .findRequiredViewAsType(source, R.id.iv_last_by_qq, "field 'lastByQq'", ImageView.class);
    // Bound without a type check, so any View at this id is accepted.
    target.actionDay = Utils
        .findRequiredView(source, R.id.action_day, "field 'actionDay'");
    target.actionNight = Utils
        .findRequiredView(source, R.id.action_night, "field 'actionNight'");
    target.loginView = Utils
        .findRequiredViewAsType(source, R.id.tv_login, "field 'loginView'", TextView.class);
    target.bindingPhoneLayout = Utils
        .findRequiredViewAsType(source, R.id.bind_phone_tip, "field 'bindingPhoneLayout'",
            ViewGroup.class);
    target.closeBindPhoneTip = Utils
        .findRequiredView(source, R.id.close_tip, "field 'closeBindPhoneTip'");
    target.nameContainer = Utils
        .findRequiredViewAsType(source, R.id.name_container, "field 'nameContainer'",
            ViewGroup.class);
    target.screenName = Utils
        .findRequiredViewAsType(source, R.id.screen_name, "field 'screenName'", TextView.class);
    target.verifyImage = Utils
        .findRequiredViewAsType(source, R.id.vImage, "field 'verifyImage'",
            UserVerifiedIconsView.class);
    target.userDescription = Utils
        .findRequiredViewAsType(source, R.id.user_description, "field 'userDescription'",
            TextView.class);
    target.profileView = Utils
        .findRequiredViewAsType(source, R.id.profile_image, "field 'profileView'",
            NetImageView.class);
    target.statusCount = Utils
        .findRequiredViewAsType(source, R.id.status_count, "field 'statusCount'", TextView.class);
    target.followerCount = Utils
        .findRequiredViewAsType(source, R.id.follower_count, "field 'followerCount'",
            TextView.class);
    target.followCount = Utils
        .findRequiredViewAsType(source, R.id.follow_count, "field 'followCount'", TextView.class);
    target.cubeCount = Utils
        .findRequiredViewAsType(source, R.id.cube_count, "field 'cubeCount'", TextView.class);
    target.tvTips = Utils
        .findRequiredView(source, R.id.tv_tips, "field 'tvTips'");
    // From here on, views get only a click handler and no activity field, and these handlers take
    // no view argument, unlike clickLoginMore.
    view = Utils.findRequiredView(source, R.id.action_setting, "method 'actionSetting'");
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.actionSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_back, "method 'actionBack'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.actionBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_status, "method 'userStatus'");
    statusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userStatus();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_followers, "method 'userFollowers'");
    followersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userFollowers();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_follows, "method 'userFollows'");
    followsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userFollows();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_cubes, "method 'userCubes'");
    cubesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userCubes();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the activity's fields can still be cleared through it after this.target
    // is nulled.
    MyProfileActivity target = this.target;
    // A second call finds null and fails here, so unbind is not idempotent.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Nulling the activity's fields drops its references into the view hierarchy.
    target.anonymousUserRowLayout = null;
    target.logonUserRowLayout = null;
    target.loginPhoneLayout = null;
    target.loginWXLayout = null;
    target.loginMoreLayout = null;
    target.loginWeiboLayout = null;
    target.loginQQLayout = null;
    target.loginModeLayout = null;
    target.defaultLoginLayout = null;
    target.loginMore = null;
    target.tvLoginPhone = null;
    target.tvLoginWx = null;
    target.lastByWx = null;
    target.lastByWeibo = null;
    target.lastByQq = null;
    target.actionDay = null;
    target.actionNight = null;
    target.loginView = null;
    target.bindingPhoneLayout = null;
    target.closeBindPhoneTip = null;
    target.nameContainer = null;
    target.screenName = null;
    target.verifyImage = null;
    target.userDescription = null;
    target.profileView = null;
    target.statusCount = null;
    target.followerCount = null;
    target.followCount = null;
    target.cubeCount = null;
    target.tvTips = null;

    // Each listener is removed before its view is dropped, because the anonymous listener holds
    // the activity and would keep it reachable through the view.
    loginPhoneView.setOnClickListener(null);
    loginPhoneView = null;
    loginMoreView.setOnClickListener(null);
    loginMoreView = null;
    loginMoreTextView.setOnClickListener(null);
    loginMoreTextView = null;
    settingView.setOnClickListener(null);
    settingView = null;
    backView.setOnClickListener(null);
    backView = null;
    statusView.setOnClickListener(null);
    statusView = null;
    followersView.setOnClickListener(null);
    followersView = null;
    followsView.setOnClickListener(null);
    followsView = null;
    cubesView.setOnClickListener(null);
    cubesView = null;
  }
}
