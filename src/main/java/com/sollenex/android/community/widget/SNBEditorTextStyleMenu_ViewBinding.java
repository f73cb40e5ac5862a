/*
 * Assigns the text style menu's four view fields from the source view by id and clears them in
 * unbind.
 */
package com.sollenex.android.community.widget;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class SNBEditorTextStyleMenu_ViewBinding implements Unbinder {
  private SNBEditorTextStyleMenu target;

  @UiThread
  public SNBEditorTextStyleMenu_ViewBinding(SNBEditorTextStyleMenu target, View source) {
    this.target = target;

    // All four are plain Views looked up as required, so a missing id fails binding.
    target.boldView = Utils.findRequiredView(source, R.id.bold, "field 'boldView'");
    target.italicView = Utils.findRequiredView(source, R.id.italic, "field 'italicView'");
    target.headerView = Utils.findRequiredView(source, R.id.header, "field 'headerView'");
    target.linkView = Utils.findRequiredView(source, R.id.link, "field 'linkView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SNBEditorTextStyleMenu target = this.target;
    // A second unbind throws because target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.boldView = null;
    target.italicView = null;
    target.headerView = null;
    target.linkView = null;
  }
}
