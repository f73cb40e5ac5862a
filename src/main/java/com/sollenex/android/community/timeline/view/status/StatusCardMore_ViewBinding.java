/*
 * Binds StatusCardMore's two fields to the status_more row and its text view, failing with the
 * quoted field name if either is missing. unbind nulls both fields and throws
 * IllegalStateException if called again.
 */
package com.sollenex.android.community.timeline.view.status;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StatusCardMore_ViewBinding implements Unbinder {
  private StatusCardMore target;

  @UiThread
  public StatusCardMore_ViewBinding(StatusCardMore target, View source) {
    this.target = target;

    target.statusMore = Utils.findRequiredViewAsType(source, R.id.status_more, "field 'statusMore'", RelativeLayout.class);
    target.statusMoreText = Utils.findRequiredViewAsType(source, R.id.status_more_text, "field 'statusMoreText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusCardMore target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusMore = null;
    target.statusMoreText = null;
  }
}
