/*
 * Binds StatusCardTitle's recommendTitle as a TextView and recommendClose as an ImageView from a
 * source view, throwing with the field name if either is missing or of another type. unbind()
 * nulls both and throws if the binding was already cleared.
 */
package com.sollenex.android.community.timeline.view.status;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StatusCardTitle_ViewBinding implements Unbinder {
  private StatusCardTitle target;

  @UiThread
  public StatusCardTitle_ViewBinding(StatusCardTitle target, View source) {
    this.target = target;

    target.recommendTitle = Utils.findRequiredViewAsType(source, R.id.recommend_title, "field 'recommendTitle'", TextView.class);
    target.recommendClose = Utils.findRequiredViewAsType(source, R.id.recommend_close, "field 'recommendClose'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusCardTitle target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recommendTitle = null;
    target.recommendClose = null;
  }
}
