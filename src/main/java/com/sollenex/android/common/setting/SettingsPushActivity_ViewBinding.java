/*
 * ButterKnife binding for the push settings activity, created when the activity calls
 * ButterKnife.bind. The constructor looks up each required view by id, assigns it to the
 * activity's matching field, and routes clicks on the receive-period row to changeReceivePeriod
 * through a debounced listener. unbind reverses this by clearing the fields and the click
 * listener, and it may run only once.
 */
package com.sollenex.android.common.setting;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SwitchButton;

public class SettingsPushActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; unbind sets it to null to mark the binding as cleared.
   */
  private SettingsPushActivity target;

  /**
   * Kept so unbind can remove the click listener installed here.
   */
  private View changeReceivePeriodView;

  @UiThread
  public SettingsPushActivity_ViewBinding(final SettingsPushActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws with the quoted field name if the id is missing from the
    // layout or the view has a different type, so layout ids and activity fields must stay in
    // step.
    target.mPushChk = Utils.findRequiredViewAsType(source, R.id.chk_push_switch, "field 'mPushChk'", SwitchButton.class);
    target.mNotifySoundChk = Utils.findRequiredViewAsType(source, R.id.chk_notify_sound, "field 'mNotifySoundChk'", SwitchButton.class);
    target.mPaidMentionChk = Utils.findRequiredViewAsType(source, R.id.chk_paid_mention_me, "field 'mPaidMentionChk'", SwitchButton.class);
    target.mMentionChk = Utils.findRequiredViewAsType(source, R.id.chk_mention_me, "field 'mMentionChk'", SwitchButton.class);
    target.mCommentChk = Utils.findRequiredViewAsType(source, R.id.chk_comment, "field 'mCommentChk'", SwitchButton.class);
    target.mFansChk = Utils.findRequiredViewAsType(source, R.id.chk_fans, "field 'mFansChk'", SwitchButton.class);
    target.mNewsChk = Utils.findRequiredViewAsType(source, R.id.chk_news_message, "field 'mNewsChk'", SwitchButton.class);
    target.mSelectedChk = Utils.findRequiredViewAsType(source, R.id.chk_content_selected, "field 'mSelectedChk'", SwitchButton.class);
    target.mFollowChk = Utils.findRequiredViewAsType(source, R.id.chk_follow, "field 'mFollowChk'", SwitchButton.class);
    target.mReceivePeriodText = Utils.findRequiredViewAsType(source, R.id.text_receive_period, "field 'mReceivePeriodText'", TextView.class);
    target.mPushContainer = Utils.findRequiredView(source, R.id.other_push_settings_container, "field 'mPushContainer'");
    target.closeTip = Utils.findRequiredView(source, R.id.close_tip, "field 'closeTip'");
    target.likeChk = Utils.findRequiredViewAsType(source, R.id.chk_like_me, "field 'likeChk'", SwitchButton.class);
    target.stockNoticeChk = Utils.findRequiredViewAsType(source, R.id.chk_stock_notice, "field 'stockNoticeChk'", SwitchButton.class);
    // The description names the method rather than a field, so a missing view is reported against
    // changeReceivePeriod.
    view = Utils.findRequiredView(source, R.id.change_receive_period, "method 'changeReceivePeriod'");
    changeReceivePeriodView = view;
    // DebouncingOnClickListener ignores further clicks until a re-enable posted to the main thread
    // runs, so a burst of taps calls changeReceivePeriod once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.changeReceivePeriod(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsPushActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPushChk = null;
    target.mNotifySoundChk = null;
    target.mPaidMentionChk = null;
    target.mMentionChk = null;
    target.mCommentChk = null;
    target.mFansChk = null;
    target.mNewsChk = null;
    target.mSelectedChk = null;
    target.mFollowChk = null;
    target.mReceivePeriodText = null;
    target.mPushContainer = null;
    target.closeTip = null;
    target.likeChk = null;
    target.stockNoticeChk = null;

    // Removing the listener stops the view from holding the activity through the anonymous class.
    changeReceivePeriodView.setOnClickListener(null);
    changeReceivePeriodView = null;
  }
}
