/*
 * Wires the activity's views by id: each of the four row containers forwards clicks to
 * checkComment, and the text and check-mark views are gathered into two arrays whose order fixes
 * the option index the activity uses. unbind reverses this once, clearing the activity's fields
 * and the row listeners.
 */
package com.sollenex.android.common.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class SettingPushCommentActivity_ViewBinding implements Unbinder {
  private SettingPushCommentActivity target;

  private View llAll;

  private View llReplyAll;

  private View llPaid;

  private View llClose;

  @UiThread
  public SettingPushCommentActivity_ViewBinding(SettingPushCommentActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, using the description string
    // in its message.
    view = Utils.findRequiredView(source, R.id.ll_all, "method 'checkComment'");
    llAll = view;
    // ButterKnife's DebouncingOnClickListener drops a click that arrives while a previous one is
    // still pending, so a quick double tap calls checkComment once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkComment(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_reply_all, "method 'checkComment'");
    llReplyAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkComment(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_paid, "method 'checkComment'");
    llPaid = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkComment(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_close, "method 'checkComment'");
    llClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkComment(p0);
      }
    });
    // Array order is tv_all, tv_reply_all, tv_paid, tv_close, matching indices 0 to 3 in
    // checkComment and the label arrays; since each view is required, none is filtered out and the
    // array has four entries.
    target.contentList = Utils.arrayFilteringNull(
      Utils.findRequiredViewAsType(source, R.id.tv_all, "field 'contentList'", TextView.class), 
      Utils.findRequiredViewAsType(source, R.id.tv_reply_all, "field 'contentList'", TextView.class), 
      Utils.findRequiredViewAsType(source, R.id.tv_paid, "field 'contentList'", TextView.class), 
      Utils.findRequiredViewAsType(source, R.id.tv_close, "field 'contentList'", TextView.class)
    );
    target.ivCheckList = Utils.arrayFilteringNull(
      Utils.findRequiredViewAsType(source, R.id.iv_all_check, "field 'ivCheckList'", ImageView.class), 
      Utils.findRequiredViewAsType(source, R.id.iv_all_repaly_check, "field 'ivCheckList'", ImageView.class), 
      Utils.findRequiredViewAsType(source, R.id.iv_paid_check, "field 'ivCheckList'", ImageView.class), 
      Utils.findRequiredViewAsType(source, R.id.iv_close_check, "field 'ivCheckList'", ImageView.class)
    );
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingPushCommentActivity target = this.target;
    // A second call to unbind throws, because the first set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentList = null;
    target.ivCheckList = null;

    // Removing the listeners drops the anonymous classes' references to the activity.
    llAll.setOnClickListener(null);
    llAll = null;
    llReplyAll.setOnClickListener(null);
    llReplyAll = null;
    llPaid.setOnClickListener(null);
    llPaid = null;
    llClose.setOnClickListener(null);
    llClose = null;
  }
}
