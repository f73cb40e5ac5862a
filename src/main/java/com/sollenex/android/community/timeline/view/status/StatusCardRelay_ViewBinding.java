/*
 * Wires a StatusCardRelay's six view fields to children of a source view and clears them again.
 * The constructor must run before the card touches those fields, and unbind() releases them and
 * may be called only once per binding.
 */
package com.sollenex.android.community.timeline.view.status;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SnowBallTextView;

public class StatusCardRelay_ViewBinding implements Unbinder {
  private StatusCardRelay target;

  @UiThread
  public StatusCardRelay_ViewBinding(StatusCardRelay target, View source) {
    this.target = target;

    // reStatusContainer is fetched as a plain View with no type check; each typed lookup below
    // throws if the id is missing or the view is of another class, quoting the field name in the
    // error.
    target.reStatusContainer = Utils.findRequiredView(source, R.id.re_status_container, "field 'reStatusContainer'");
    target.reStatusText = Utils.findRequiredViewAsType(source, R.id.reStatusText, "field 'reStatusText'", SnowBallTextView.class);
    target.reStatusCardImages = Utils.findRequiredViewAsType(source, R.id.reStatus_image_layout, "field 'reStatusCardImages'", StatusCardImages.class);
    target.reStatusBonus = Utils.findRequiredViewAsType(source, R.id.re_status_bonus, "field 'reStatusBonus'", StatusCardBonus.class);
    target.reStatusCommentsCounts = Utils.findRequiredViewAsType(source, R.id.reStatus_comment_count, "field 'reStatusCommentsCounts'", TextView.class);
    target.controversialTag = Utils.findRequiredViewAsType(source, R.id.controversial_tag, "field 'controversialTag'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusCardRelay target = this.target;
    // this.target is cleared before the fields, so a second unbind() fails this check and throws
    // instead of repeating silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.reStatusContainer = null;
    target.reStatusText = null;
    target.reStatusCardImages = null;
    target.reStatusBonus = null;
    target.reStatusCommentsCounts = null;
    target.controversialTag = null;
  }
}
