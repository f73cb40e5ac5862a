/*
 * Fills StatusCardTagView's image, name and price from a source view, checking each against its
 * widget class, and nulls them on unbind(). A missing id or a mismatched type throws naming the
 * field, and a second unbind() throws because target is cleared first.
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

public class StatusCardTagView_ViewBinding implements Unbinder {
  private StatusCardTagView target;

  @UiThread
  public StatusCardTagView_ViewBinding(StatusCardTagView target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatusCardTagView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.name = null;
    target.price = null;
  }
}
