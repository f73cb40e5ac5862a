/*
 * Binds the hash_tag_title TextView found in the source view into StatusCardTopic.hashTagTitle,
 * and clears that field again on unbind.
 */
package com.sollenex.android.status.ui.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StatusCardTopic_ViewBinding implements Unbinder {
  private StatusCardTopic target;

  @UiThread
  public StatusCardTopic_ViewBinding(StatusCardTopic target, View source) {
    this.target = target;

    target.hashTagTitle = Utils.findRequiredViewAsType(source, R.id.hash_tag_title, "field 'hashTagTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusCardTopic target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hashTagTitle = null;
  }
}
