/*
 * Fills the menu's five annotated view fields by id from the given source view, and unbind clears
 * them again.
 */
package com.sollenex.android.community.widget;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class SNBEditorMoreActionMenu_ViewBinding implements Unbinder {
  private SNBEditorMoreActionMenu target;

  @UiThread
  public SNBEditorMoreActionMenu_ViewBinding(SNBEditorMoreActionMenu target, View source) {
    this.target = target;

    // Each lookup fails with an exception when the id is missing or the view has the wrong type,
    // so the inflated layout must contain all five ids.
    target.draftBox = Utils.findRequiredViewAsType(source, R.id.draft_box, "field 'draftBox'", TextView.class);
    target.privacyState = Utils.findRequiredViewAsType(source, R.id.privacy_state, "field 'privacyState'", TextView.class);
    target.splitLine = Utils.findRequiredView(source, R.id.split_line, "field 'splitLine'");
    target.payBtn = Utils.findRequiredViewAsType(source, R.id.pay, "field 'payBtn'", TextView.class);
    target.paySpliteLine = Utils.findRequiredView(source, R.id.pay_split_line, "field 'paySpliteLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SNBEditorMoreActionMenu target = this.target;
    // Clearing target first makes a second unbind call throw instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.draftBox = null;
    target.privacyState = null;
    target.splitLine = null;
    target.payBtn = null;
    target.paySpliteLine = null;
  }
}
