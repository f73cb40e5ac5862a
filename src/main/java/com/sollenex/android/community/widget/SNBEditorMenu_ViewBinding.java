/*
 * Binds and unbinds the views of SNBEditorMenu for Butter Knife. The constructor looks up each
 * view by id under the source view and writes it into the menu's package-private fields, nine in
 * all; a missing view fails there with the field name in its message. unbind clears the same
 * fields and may run only once.
 */
package com.sollenex.android.community.widget;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class SNBEditorMenu_ViewBinding implements Unbinder {
  private SNBEditorMenu target;

  @UiThread
  public SNBEditorMenu_ViewBinding(SNBEditorMenu target, View source) {
    this.target = target;

    // repostView is kept as a plain View, so unlike the other eight it is not checked against a
    // class.
    target.repostView = Utils.findRequiredView(source, R.id.repost_view, "field 'repostView'");
    target.repostCheckbox = Utils.findRequiredViewAsType(source, R.id.repost_checkbox, "field 'repostCheckbox'", CheckBox.class);
    target.imageButton = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageButton'", LinearLayout.class);
    target.payButton = Utils.findRequiredViewAsType(source, R.id.pay_at, "field 'payButton'", LinearLayout.class);
    target.topicButton = Utils.findRequiredViewAsType(source, R.id.topic, "field 'topicButton'", LinearLayout.class);
    target.userButton = Utils.findRequiredViewAsType(source, R.id.at, "field 'userButton'", LinearLayout.class);
    target.stockButton = Utils.findRequiredViewAsType(source, R.id.stock, "field 'stockButton'", LinearLayout.class);
    target.emojiButton = Utils.findRequiredViewAsType(source, R.id.emoji, "field 'emojiButton'", LinearLayout.class);
    target.moreButton = Utils.findRequiredViewAsType(source, R.id.more, "field 'moreButton'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SNBEditorMenu target = this.target;
    // A second unbind finds the target already cleared and throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.repostView = null;
    target.repostCheckbox = null;
    target.imageButton = null;
    target.payButton = null;
    target.topicButton = null;
    target.userButton = null;
    target.stockButton = null;
    target.emojiButton = null;
    target.moreButton = null;
  }
}
